/*
 * Builds a map from column name to Meta, either from a query context's query through MUtils or
 * from an SQL context's ResultSet through Utils.
 */
package com.zoho.mickey.ds;

import com.zoho.mickey.ds.internal.MUtils;
import com.zoho.mickey.ds.internal.Utils;

import java.util.Map;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

@UtilityClass
public class Resultants {

	public static Map<String, Meta> constructColumnVsMeta(@NonNull QueryResultCtx context) {
		return MUtils.getColumnVsMeta(context.query());
	}

	public static Map<String, Meta> constructColumnVsMeta(@NonNull SQLResultCtx context) {
		return Utils.getColumnVsMeta(context.resultSet());
	}
}
