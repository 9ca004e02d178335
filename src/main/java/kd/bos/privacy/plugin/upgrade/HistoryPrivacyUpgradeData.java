/*
 * Plain holder for one row of historical privacy-upgrade data, with fields named after the stored
 * columns; each getter and setter just reads or writes its field with no checks. Numeric fields
 * default to 0, and string and date fields to null, until set.
 */
package kd.bos.privacy.plugin.upgrade;

import java.util.Date;

public class HistoryPrivacyUpgradeData {

    private  long fid;
    private  String fentitynumber;
    private String ffieldkey;
    private String ftablename;
    private String ffieldname;
    private String fdbroute;
    private long fschematplid;
    private long ftagtplid;
    private String fdatatype;
    private long ftplentryrowid;
    private long ftagid;
    private long fschemaid;
    /**
     * Dates are kept by reference; the setters and getters neither copy nor check them.
     */
    private Date fcreatetime;
    private Date fmodifytime;
    private long fcreatorid;
    private long fmodifierid;
    /**
     * Status and locale are free strings; no allowed values are enforced here.
     */
    private String fstatus;
    private String flocaleId;

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public String getFentitynumber() {
        return fentitynumber;
    }

    public void setFentitynumber(String fentitynumber) {
        this.fentitynumber = fentitynumber;
    }

    public String getFfieldkey() {
        return ffieldkey;
    }

    public void setFfieldkey(String ffieldkey) {
        this.ffieldkey = ffieldkey;
    }

    public String getFtablename() {
        return ftablename;
    }

    public void setFtablename(String ftablename) {
        this.ftablename = ftablename;
    }

    public String getFfieldname() {
        return ffieldname;
    }

    public void setFfieldname(String ffieldname) {
        this.ffieldname = ffieldname;
    }

    public String getFdbroute() {
        return fdbroute;
    }

    public void setFdbroute(String fdbroute) {
        this.fdbroute = fdbroute;
    }

    public long getFschematplid() {
        return fschematplid;
    }

    public void setFschematplid(long fschematplid) {
        this.fschematplid = fschematplid;
    }

    public long getFtagtplid() {
        return ftagtplid;
    }

    public void setFtagtplid(long ftagtplid) {
        this.ftagtplid = ftagtplid;
    }

    public String getFdatatype() {
        return fdatatype;
    }

    public void setFdatatype(String fdatatype) {
        this.fdatatype = fdatatype;
    }

    /**
     * Returned boxed although the field is a primitive long, so an unset value reads as 0, not
     * null.
     */
    public Long getFtplentryrowid() {
        return ftplentryrowid;
    }

    /**
     * Unboxed on assignment, so passing null throws NullPointerException.
     */
    public void setFtplentryrowid(Long ftplentryrowid) {
        this.ftplentryrowid = ftplentryrowid;
    }

    public long getFtagid() {
        return ftagid;
    }

    public void setFtagid(long ftagid) {
        this.ftagid = ftagid;
    }

    public long getFschemaid() {
        return fschemaid;
    }

    public void setFschemaid(long fschemaid) {
        this.fschemaid = fschemaid;
    }

    public Date getFcreatetime() {
        return fcreatetime;
    }

    public void setFcreatetime(Date fcreatetime) {
        this.fcreatetime = fcreatetime;
    }

    public Date getFmodifytime() {
        return fmodifytime;
    }

    public void setFmodifytime(Date fmodifytime) {
        this.fmodifytime = fmodifytime;
    }

    /**
     * Boxed like ftplentryrowid, so it reads as 0 when unset.
     */
    public Long getFcreatorid() {
        return fcreatorid;
    }

    /**
     * Passing null throws NullPointerException when the value is unboxed.
     */
    public void setFcreatorid(Long fcreatorid) {
        this.fcreatorid = fcreatorid;
    }

    public long getFmodifierid() {
        return fmodifierid;
    }

    public void setFmodifierid(long fmodifierid) {
        this.fmodifierid = fmodifierid;
    }

    public String getFstatus() {
        return fstatus;
    }

    public void setFstatus(String fstatus) {
        this.fstatus = fstatus;
    }

    public String getFlocaleId() {
        return flocaleId;
    }

    public void setFlocaleId(String flocaleId) {
        this.flocaleId = flocaleId;
    }
}
