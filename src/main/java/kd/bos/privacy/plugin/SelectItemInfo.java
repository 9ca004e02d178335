/*
 * Holds one picked field as a plain bean: the cloud, app, entity and field identities with their
 * display names, plus table, field type and app route. The two derived getters compute from the
 * stored fields on every call, so a later setter call changes both the key and the display text;
 * nothing is cached or checked.
 */
package kd.bos.privacy.plugin;

/**
 * 字段选择器中已选的一个字段。
 * The key is cloud$app$entity$field; showKey is the text of the item in the selected list.
 */
public class SelectItemInfo {

    private String cloudName;
    private String cloudNumber;
    private String appName;
    private String appNumber;
    private String entityName;
    private String entityNumber;
    private String fieldName;
    private String tableName;
    private String fieldNumber;
    private String fieldDesc;
    /**
     * Boxed, so it stays null until set.
     */
    private Integer fieldType;
    private String appRoute;

    /**
     * Concatenation renders an unset part as the text null. For example, cloud C_HR, app A_STAFF,
     * entity demo_employee and field fname give C_HR$A_STAFF$demo_employee$fname. Two items with
     * the same four numbers share a key whatever their names.
     */
    public String getKey() {
        return cloudNumber + "$" + appNumber + "$" + entityNumber + "$" + fieldNumber;
    }

    public String getShowKey() {
        // String.format also prints null for an unset part; fieldDesc Name with entityName
        // Employee gives Name(Employee).
        return String.format("%s(%s)", fieldDesc, entityName);
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public String getCloudNumber() {
        return cloudNumber;
    }

    public void setCloudNumber(String cloudNumber) {
        this.cloudNumber = cloudNumber;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getFieldDesc() {
        return fieldDesc;
    }

    public void setFieldDesc(String fieldDesc) {
        this.fieldDesc = fieldDesc;
    }

    public Integer getFieldType() {
        return fieldType;
    }

    public void setFieldType(Integer fieldType) {
        this.fieldType = fieldType;
    }

    public String getAppRoute() {
        return appRoute;
    }

    public void setAppRoute(String appRoute) {
        this.appRoute = appRoute;
    }
}
