-- Tables read and written by the service; times are epoch seconds.
CREATE TABLE IF NOT EXISTS tbl_acs_device (
    id BIGINT PRIMARY KEY,
    sn VARCHAR(64),
    state VARCHAR(16),
    gmt_last BIGINT
);

CREATE TABLE IF NOT EXISTS tbl_acs_alarm_msg (
    id BIGINT PRIMARY KEY,
    device_id BIGINT,
    alarm_level INT,
    gmt_create BIGINT
);

CREATE TABLE IF NOT EXISTS tbl_acs_alarm_msg_reader (
    alarm_id BIGINT,
    ys_id BIGINT
);

CREATE TABLE IF NOT EXISTS tbl_acs_user (
    id BIGINT PRIMARY KEY,
    role_id INT,
    parent_id BIGINT
);

CREATE TABLE IF NOT EXISTS tbl_acs_group_device (
    ys_id BIGINT,
    device_id BIGINT
);

CREATE TABLE IF NOT EXISTS tbl_acs_device_state_statistic (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ys_id BIGINT,
    self_abnormal INT,
    self_online INT,
    self_offline INT,
    self_all INT,
    sub_abnormal INT,
    sub_online INT,
    sub_offline INT,
    sub_all INT,
    gmt_create BIGINT
);

CREATE TABLE IF NOT EXISTS tbl_acs_device_state_statistic_detail (
    ys_id BIGINT,
    self_abnormal BLOB,
    self_online BLOB,
    self_offline BLOB,
    self_all BLOB,
    sub_abnormal BLOB,
    sub_online BLOB,
    sub_offline BLOB,
    sub_all BLOB,
    gmt_create BIGINT
);

CREATE TABLE IF NOT EXISTS tbl_acs_device_gps (
    time BIGINT
);
