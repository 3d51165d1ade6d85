-- tenant "1" settings, one row per SysConfigEnum code; existing rows are kept
INSERT IGNORE INTO ua_tenant_config (tenant_id, cfg_code, cfg_value) VALUES
    ('1', '000001', '0'),
    ('1', '000002', '5'),
    ('1', '000003', '200'),
    ('1', '000004', 'H'),
    ('1', '000005', '5'),
    ('1', '000006', 'M'),
    ('1', '000007', '5'),
    ('1', '000008', 'H'),
    ('1', '000009', '5'),
    ('1', '000010', 'M'),
    ('1', '000011', '90'),
    ('1', '000012', '0'),
    ('1', '000013', '0'),
    ('1', '000014', '0'),
    ('1', '000015', '0'),
    ('1', '000016', '6,7'),
    ('1', '000017', '6,7'),
    ('1', '000018', '6,7'),
    ('1', '000019', '0');

-- the CAS settings, off until set
INSERT IGNORE INTO ua_protocol_config (record_id, protocol_type, is_using, config_content) VALUES
    (1, 1, 0, '{"isUsing":0}');
