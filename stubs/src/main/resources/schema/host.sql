-- Tables of the stand-in host (H2): the metadata tables the code queries with SQL and the tables
-- behind the host entities it uses. Metadata, app, cloud and schedule ids are strings (e.g. 2HGKTA7HH43C).

-- Form/entity designs; also the table of entity bos_formmeta (form id = entity id in the stand-in)
-- prop bos_formmeta.number = fnumber
-- prop bos_formmeta.bizappid = fbizappid
-- prop bos_formmeta.modeltype = fmodeltype
CREATE TABLE t_meta_entitydesign (
    fid VARCHAR(36) PRIMARY KEY,
    fnumber VARCHAR(255),
    name VARCHAR(255),
    fbizappid VARCHAR(36),
    fmodeltype VARCHAR(255),
    masterid VARCHAR(36),
    basedatafield VARCHAR(36)
);

CREATE TABLE t_meta_mainentityinfo (
    fid VARCHAR(36) PRIMARY KEY,
    fnumber VARCHAR(255),
    fbizappid VARCHAR(36),
    fistemplate CHAR(1),
    fmodeltype VARCHAR(255)
);

CREATE TABLE t_meta_mainentityinfo_l (
    fpkid VARCHAR(36) PRIMARY KEY,
    fid VARCHAR(36),
    flocaleid VARCHAR(20),
    fname VARCHAR(255)
);

-- fnumber holds the entity id joined from t_meta_mainentityinfo.fid; ftype 20 is listed
CREATE TABLE t_meta_entity (
    fid VARCHAR(36) PRIMARY KEY,
    fnumber VARCHAR(255),
    ftype INT
);

-- Business apps; also the table of entity bos_devportal_bizapp (bizcloud -> t_meta_bizcloud)
-- prop bos_devportal_bizapp.masterid = fmasterid
CREATE TABLE t_meta_bizapp (
    fid VARCHAR(36) PRIMARY KEY,
    fmasterid VARCHAR(36),
    number VARCHAR(255),
    name VARCHAR(255),
    type CHAR(1),
    bizcloud VARCHAR(36),
    dbroute VARCHAR(255)
);

-- Business clouds (entity bos_devportal_bizcloud)
CREATE TABLE t_meta_bizcloud (
    fid VARCHAR(36) PRIMARY KEY,
    number VARCHAR(255),
    name VARCHAR(255)
);

-- Entity bos_user
CREATE TABLE t_bos_user (
    fid BIGINT PRIMARY KEY,
    number VARCHAR(255),
    name VARCHAR(255)
);

-- Entity perm_role (target of desenauthority.rolefield)
CREATE TABLE t_perm_role (
    fid BIGINT PRIMARY KEY,
    number VARCHAR(255),
    name VARCHAR(255)
);

-- Entity perm_encryptionscheme
CREATE TABLE t_perm_encryptionscheme (
    fid BIGINT PRIMARY KEY,
    number VARCHAR(255),
    name VARCHAR(255),
    enable CHAR(1),
    algorithm VARCHAR(255),
    length VARCHAR(255),
    is_system CHAR(1)
);

-- Entity msg_channel
CREATE TABLE t_msg_channel (
    fid BIGINT PRIMARY KEY,
    number VARCHAR(255),
    name VARCHAR(255),
    enable CHAR(1)
);

CREATE TABLE t_msg_channel_l (
    fpkid VARCHAR(36) PRIMARY KEY,
    fid BIGINT,
    flocaleid VARCHAR(20),
    name VARCHAR(255)
);

-- Entity bd_country
CREATE TABLE t_bd_country (
    fid BIGINT PRIMARY KEY,
    number VARCHAR(255),
    name VARCHAR(255)
);

-- Scheduling: task definitions (sch_taskdefine), jobs (sch_job), plans (sch_schedule).
-- sch_job.taskclassname -> sch_taskdefine id; sch_schedule.job -> sch_job id.
CREATE TABLE t_sch_taskdefine (
    fid VARCHAR(36) PRIMARY KEY,
    number VARCHAR(255),
    name VARCHAR(255),
    classname VARCHAR(255)
);

CREATE TABLE t_sch_job (
    fid VARCHAR(36) PRIMARY KEY,
    number VARCHAR(255),
    name VARCHAR(255),
    jobtype VARCHAR(20),
    taskclassname VARCHAR(36),
    classname VARCHAR(255),
    params CLOB,
    runbyuserid BIGINT,
    runconcurrently CHAR(1),
    status CHAR(1)
);

CREATE TABLE t_sch_schedule (
    fid VARCHAR(36) PRIMARY KEY,
    number VARCHAR(255),
    name VARCHAR(255),
    job VARCHAR(36),
    status CHAR(1),
    repeatmode VARCHAR(20),
    cronexpression VARCHAR(255),
    starttime TIMESTAMP,
    endtime TIMESTAMP
);
