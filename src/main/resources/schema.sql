CREATE TABLE IF NOT EXISTS oauth_client_details (
    client_id VARCHAR(256) NOT NULL PRIMARY KEY,
    resource_ids VARCHAR(256),
    client_secret VARCHAR(256),
    scope VARCHAR(256),
    authorized_grant_types VARCHAR(256),
    web_server_redirect_uri VARCHAR(256),
    authorities VARCHAR(256),
    access_token_validity INT,
    refresh_token_validity INT,
    additional_information VARCHAR(4096),
    autoapprove VARCHAR(256)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS ua_tenant_config (
    record_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_id VARCHAR(64) NOT NULL,
    cfg_code VARCHAR(16) NOT NULL,
    cfg_value VARCHAR(255) NOT NULL DEFAULT '',
    UNIQUE KEY uk_tenant_cfg (tenant_id, cfg_code)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS ua_sys_config (
    record_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    cfg_code VARCHAR(16) NOT NULL,
    cfg_value VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS ua_tenant_gateway (
    tenant_id VARCHAR(64) NOT NULL,
    gateway VARCHAR(64) NOT NULL,
    is_using INT NOT NULL DEFAULT 1,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    edit_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS ua_protocol_config (
    record_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    protocol_type INT NOT NULL,
    is_using INT NOT NULL DEFAULT 0,
    config_content TEXT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS ua_crack_rec (
    rec_num INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_id VARCHAR(64),
    user_id VARCHAR(64),
    user_name VARCHAR(128),
    acc_num VARCHAR(128),
    per_code VARCHAR(128),
    start_time DATETIME,
    end_time DATETIME,
    forbidden_time VARCHAR(32),
    crack_num INT,
    opt_user_id VARCHAR(64),
    edit_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS ua_malice_rec (
    rec_num INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_id VARCHAR(64),
    user_id VARCHAR(64),
    user_name VARCHAR(128),
    acc_num VARCHAR(128),
    per_code VARCHAR(128),
    start_time DATETIME,
    end_time DATETIME,
    forbidden_time VARCHAR(32),
    malice_num INT,
    opt_user_id VARCHAR(64),
    edit_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS ua_user_latest_login (
    user_id VARCHAR(64) NOT NULL PRIMARY KEY,
    user_name VARCHAR(128),
    acc_num VARCHAR(128),
    per_code VARCHAR(128),
    latest_login_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS ua_user_face_device (
    record_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    user_id VARCHAR(64) NOT NULL,
    feature_id VARCHAR(255) NOT NULL,
    device_name VARCHAR(128),
    internet_explorer VARCHAR(128),
    remark VARCHAR(128),
    create_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS ua_login_log (
    record_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_id VARCHAR(64),
    user_id VARCHAR(64),
    login_src INT,
    login_ip VARCHAR(64),
    login_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS ua_login_log_his (
    record_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_id VARCHAR(64),
    user_id VARCHAR(64),
    login_src INT,
    login_ip VARCHAR(64),
    login_time DATETIME
) DEFAULT CHARSET = utf8mb4;
