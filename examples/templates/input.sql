-- Input of examples/templates.txt and SchemeTemplateTest: the member entity's table, encryption schemes, and templates.
-- Label template 500 (type 0) with fields mobile, idcard; scheme template 700 on it (encrypt mobile, NO idcard; desensitize idcard).
-- Template 800 is on the preset label template 600 (type 1) and is not listed.
create table t_tss_member (fid bigint primary key, fmobile varchar(200), fidcard varchar(200));
insert into t_perm_encryptionscheme (fid, number, name, enable) values (11, 'AES1', 'AES one', '1'), (12, 'OLD', 'Old', '0');
insert into t_privacy_data_tag_tpl (fid, fnumber, fname, fstatus, ftype) values (500, 'TL_MEMBER', 'Members', 'C', '0'), (600, 'TL_SYS', 'Preset', 'C', '1');
insert into t_privacy_data_tag_tpl_l values ('t1', 500, 'zh_CN', '会员'), ('t2', 500, 'en_US', 'Members');
insert into t_privacy_data_tag_tpl_r3 values (500, '1');
insert into t_privacy_data_field_tpl (fentryid, fid, fseq, ffield_ident, ffield_name, ffield_type, ftable_name, fentity_number, fapp_route)
    values (501, 500, 1, 'mobile', 'FMOBILE', '12', 'T_TSS_MEMBER', 'tss_member', 'tss'), (502, 500, 2, 'idcard', 'FIDCARD', '12', 'T_TSS_MEMBER', 'tss_member', 'tss');
insert into t_privacy_data_field_tpl_l values ('f1', 501, 'zh_CN', '手机', '会员', '应用', '云'), ('f2', 501, 'en_US', 'Mobile', 'Member', 'App', 'Cloud');
insert into t_privacy_config_tpl (fid, fdatalabelid, fscheme_status, fscheme_code, fscheme_name, fscheme_desc)
    values (700, 500, '0', 'TPL_MEMBER', '会员方案', 'Member data'), (800, 600, '0', 'TPL_SYS', 'Preset', '');
insert into t_privacy_config_tpl_l values ('c1', 700, 'zh_CN', '会员方案'), ('c2', 700, 'en_US', 'Member scheme'), ('c3', 800, 'zh_CN', 'Preset');
insert into t_privacy_config_tpl_r3 values (700, '1');
insert into t_privacy_encrypt_tpl (fentryid, fid, fseq, fencrypt_field_ident, fencrypt_field_name, fencrypt_field_type, fencrypt_table_name, fencrypt_algorithm, fencrypt_entity_number, fapp_route)
    values (701, 700, 1, 'mobile', 'FMOBILE', '12', 'T_TSS_MEMBER', 'AES', 'tss_member', 'tss'), (702, 700, 2, 'idcard', 'FIDCARD', '12', 'T_TSS_MEMBER', 'NO', 'tss_member', 'tss');
insert into t_privacy_encrypt_tpl_l values ('e1', 701, 'zh_CN', '手机', '会员', '应用', '云'), ('e2', 701, 'en_US', 'Mobile', 'Member', 'App', 'Cloud');
insert into t_privacy_desen_tpl (fentryid, fid, fseq, fdense_field_ident, fdense_field_name, fdense_field_type, fdesensitize_rule, fdense_entity_number, fdense_table_name, fdesensitiz_status)
    values (711, 700, 1, 'idcard', 'FIDCARD', '12', 'IDCARD', 'tss_member', 'T_TSS_MEMBER', '1');
insert into t_privacy_desen_tpl_l values ('d1', 711, 'zh_CN', '身份证', '会员', '应用', '云');
