-- get_corrupted_data(table, key columns): reads every row of the table one by one and returns one row per
-- row that cannot be read, with the error and the row's key (the given key columns, comma separated).
CREATE OR REPLACE FUNCTION get_corrupted_data(p_table regclass, p_key_columns text[])
RETURNS TABLE (object_name text, exception text, detail text, hint text, sql_state text, corrupted_id text)
LANGUAGE plpgsql AS $$
DECLARE
    v_relation regclass;
    v_ctid tid;
    v_id text;
BEGIN
    FOR v_relation, v_ctid, v_id IN EXECUTE format('SELECT tableoid::regclass, ctid, concat_ws('', '', %s) FROM %s',
                                                 array_to_string(p_key_columns, ', '), p_table) LOOP
        BEGIN
            EXECUTE format('SELECT t::text FROM ONLY %s t WHERE ctid = $1', v_relation) USING v_ctid;
        EXCEPTION WHEN OTHERS THEN
            object_name := p_table::text;
            corrupted_id := v_id;
            GET STACKED DIAGNOSTICS exception = MESSAGE_TEXT, detail = PG_EXCEPTION_DETAIL,
                hint = PG_EXCEPTION_HINT, sql_state = RETURNED_SQLSTATE;
            RETURN NEXT;
        END;
    END LOOP;
END;
$$;
