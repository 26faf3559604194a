-- The program's temp tables (Oracle global temporary tables: rows seen by their session only and
-- gone at its commit), made for each session by the driver stand-in (oracle.jdbc.driver.OracleDriver).
CREATE LOCAL TEMPORARY TABLE temp_integer (t_index NUMBER(10), t_value NUMBER(10)) ON COMMIT DELETE ROWS;
CREATE LOCAL TEMPORARY TABLE temp_string (t_index NUMBER(10), t_value VARCHAR2(4000)) ON COMMIT DELETE ROWS;
CREATE LOCAL TEMPORARY TABLE temp_object (t_index NUMBER(10), t_value VARCHAR2(4000)) ON COMMIT DELETE ROWS;
CREATE LOCAL TEMPORARY TABLE temp_date (t_index NUMBER(10), t_value TIMESTAMP) ON COMMIT DELETE ROWS;
