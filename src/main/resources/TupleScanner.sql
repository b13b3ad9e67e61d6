-- tuple_scanner(table): reads every column of every row of the table.
-- NULL when all rows can be read; else the error met, as 'SQLSTATE: message'.
CREATE OR REPLACE FUNCTION tuple_scanner(p_table regclass)
RETURNS text
LANGUAGE plpgsql AS $$
BEGIN
    EXECUTE format('SELECT count(t::text) FROM %s t', p_table);
    RETURN NULL;
EXCEPTION WHEN OTHERS THEN
    RETURN SQLSTATE || ': ' || SQLERRM;
END;
$$;
