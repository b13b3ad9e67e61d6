-- check_bt_index_corruption(index): checks a B-tree index with amcheck's bt_index_check.
-- No row when the index is sound (or is no plain B-tree index); else one row describing the error,
-- whose hint asks for a REINDEX when amcheck found the index corrupted (SQLSTATE XX002).
CREATE OR REPLACE FUNCTION check_bt_index_corruption(p_index regclass)
RETURNS TABLE (object_name text, exception text, detail text, hint text, sql_state text)
LANGUAGE plpgsql AS $$
DECLARE
    v_message text;
    v_detail text;
    v_hint text;
    v_state text;
BEGIN
    IF NOT EXISTS (SELECT 1 FROM pg_class c JOIN pg_am a ON a.oid = c.relam
                   WHERE c.oid = p_index AND c.relkind = 'i' AND a.amname = 'btree') THEN
        RETURN;
    END IF;
    PERFORM bt_index_check(p_index);
EXCEPTION WHEN OTHERS THEN
    GET STACKED DIAGNOSTICS v_message = MESSAGE_TEXT, v_detail = PG_EXCEPTION_DETAIL,
        v_hint = PG_EXCEPTION_HINT, v_state = RETURNED_SQLSTATE;
    IF v_hint = '' AND v_state = 'XX002' THEN
        v_hint := 'REINDEX the index';
    END IF;
    RETURN QUERY SELECT p_index::text, v_message, v_detail, v_hint, v_state;
END;
$$;
