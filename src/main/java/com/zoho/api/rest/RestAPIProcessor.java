/*
 * Resolves REST requests described by a RequestMapper.Request by collecting arguments from URL
 * groups, request parameters, headers, the JSON body or literal config values, converting them
 * with RestAPIUtil.changeType, and reflectively invoking a static method on the configured bean
 * class. Reads go processReadRequest → handleMethodInvocation → getArgumentsToBePassed. Create and
 * update responses reuse that read path: updateContextForCreateResponse rewrites the context to a
 * read URI, then processValuesInURL and processReadRequest run on it. State is shared through
 * context entries such as "URLValues", "RequestMapper", "Request" and "ValueArray".
 * processValuesInURL must run before any "regex" parameter is resolved, because those parameters
 * read "URLValues".
 */
package com.zoho.api.rest;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.fasterxml.jackson.databind.JsonNode;
import com.zoho.api.rest.jaxb.RequestMapper;
import com.zoho.api.rest.util.RestException;
import com.zoho.api.rest.util.RestUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class RestAPIProcessor {
    private static final Logger LOGGER = Logger.getLogger(RestAPIProcessor.class.getName());
    /**
     * Holds one instance per class name, filled lazily by getClassObj; within this class entries
     * are only added, never removed.
     */
    private static Map map = new HashMap();

    /**
     * Processes the client's get request and returns the required object
     */
    public static Object processReadRequest(RestAPIContext context) throws Exception {
        // Passes isFirstRequest as false, so the bean is actually invoked and the post-processing
        // and missing-resource checks below both run.
        return processReadRequest(context, false);
    }

    /**
     * With isFirstRequest true, the result of handleMethodInvocation is returned at once; for a
     * read (request type 0) that is the cached request key built from the arguments, not a bean
     * result.
     */
    public static Object processReadRequest(RestAPIContext context, boolean isFirstRequest) throws Exception {
        RequestMapper.Request request = context.getRequestMapper();
        Object obj = null;
        // When no bean is configured, obj stays null, and null is returned because the emptiness
        // check below only applies to DataObject results.
        if (RestUtils.isNotEmpty(request.getBean())) {
            obj = handleMethodInvocation(context, isFirstRequest);
            if (isFirstRequest) {
                return obj;
            } else if (obj instanceof DataObject) {
                RestAPIServletUtil.handlePostProcess((DataObject) obj, context);
            }
        }
        String tableName = request.getParentTable();
        LOGGER.log(Level.FINEST, "Parent Table name is {0} ", tableName);
        boolean emptyObj = false;
        // The result counts as empty only when it is a DataObject that lacks the parent table; a
        // null or non-DataObject result never triggers the error below.
        if (obj instanceof DataObject) {
            emptyObj = !((DataObject) obj).containsTable(tableName);
        }
        // An empty result is an error only if URL group 1 was captured, i.e. the URI names one
        // resource. A list URI with no id returns the empty DataObject unchanged. This step needs
        // "URLValues" to be set already by processValuesInURL.
        if (tableName != null && emptyObj) {
            Map map = (Map) context.get("URLValues");
            if (map.containsKey(1)) {
                throw new RestException(1001, "Resource does not exist.");
            }
        }
        return obj;
    }

    public static DataObject processReadRequestForUpdate(RestAPIContext context) throws Exception {
        // The bean result is cast to DataObject; a null or empty result means the record to update
        // was not found and is reported as error 1001.
        DataObject dataObj = (DataObject) handleMethodInvocation(context);
        if (dataObj == null || dataObj.isEmpty()) {
            throw new RestException(1001, "Resource does not exist.");
        }
        return dataObj;
    }

    /**
     * The checks run in a fixed order. A "return_value" already set on the context wins over
     * everything. Short view with request type 3 returns null before the context is touched. Short
     * view with type 2 returns null only after updateContextForCreateResponse has already switched
     * the context to a read.
     */
    public static Object processCreateOrUpdateRequest(RestAPIContext context, DataObject dataObj) throws Exception {
        int reqtype = context.getRequestType();
        if (context.get("return_value") != null) {
            return context.get("return_value");
        } else if (context.isShortView() && reqtype == 3) {
            return null;
        }
        RestAPIContext newContext = RestAPIProcessor.updateContextForCreateResponse(context, dataObj, reqtype);
        if (reqtype == 2 && context.isShortView()) {
            return null;
        }
        Object obj = dataObj;
        // A null newContext means no usable output format, so the written DataObject itself is
        // returned. Otherwise URL values are re-extracted from the rewritten URI and a full read
        // builds the response.
        if (newContext != null) {
            RestAPIProcessor.processValuesInURL(newContext);
            obj = RestAPIProcessor.processReadRequest(newContext);
        }
        return obj;
    }

    /**
     * Mutates and returns the same context rather than a copy. The request type is set to 0 (read)
     * before the early returns, so the context stays in read mode even when null is returned. Only
     * the first output format entry is used.
     */
    public static RestAPIContext updateContextForCreateResponse(RestAPIContext context, DataObject dataObj, int reqType) throws Exception {
        context.setRequestType(0);
        RequestMapper.Request requestEle = (RequestMapper.Request) context.get("RequestMapper");
        String successKey = requestEle.getSuccesskey();
        List outputXMLFormatList = requestEle.getOutputXMLFormat();
        if (outputXMLFormatList == null || outputXMLFormatList.isEmpty()) {
            return null;
        }
        String uri = null;
        URLInfo urlInfo = context.getURLInfo();
        RequestMapper.Request.OutputXMLFormat outputXMLFormat = (RequestMapper.Request.OutputXMLFormat) outputXMLFormatList.get(0);
        String name = outputXMLFormat.getName();
        // A named output format is not turned into a follow-up read URI, so null is returned and
        // the caller falls back to the DataObject.
        if (RestUtils.isNotEmpty(name)) {
            return null;
        }
        uri = outputXMLFormat.getUri();
        String tableName = outputXMLFormat.getTableName();
        String columnName = outputXMLFormat.getColumnName();
        List columns = new ArrayList();
        Row row;
        // There are three ways to fill the URI placeholders. The first uses one table and column.
        // The second uses one table with a list of columns. The third uses no table: each column
        // value names its own table and column.
        if ((tableName != null) && (columnName != null)) {
            row = dataObj.getFirstRow(tableName);
            columns.add(columnName);
            uri = RestAPIUtil.replaceValuesInURI(row, uri, columns);
        } else if ((tableName != null) && (outputXMLFormat.getColumns().size() != 0)) {
            row = dataObj.getFirstRow(tableName);
            RequestMapper.Request.OutputXMLFormat.Columns columnsFromXML = (RequestMapper.Request.OutputXMLFormat.Columns) outputXMLFormat.getColumns().get(0);
            columns = columnsFromXML.getColumnName();
            uri = RestAPIUtil.replaceValuesInURI(row, uri, columns);
        } else if ((tableName == null) && (outputXMLFormat.getColumns().size() != 0)) {
            RequestMapper.Request.OutputXMLFormat.Columns columnsFromXML = (RequestMapper.Request.OutputXMLFormat.Columns) outputXMLFormat.getColumns().get(0);
            List<RequestMapper.Request.OutputXMLFormat.Columns.ColumnName> columnList = columnsFromXML.getColumnName();
            Iterator<RequestMapper.Request.OutputXMLFormat.Columns.ColumnName> iterator = columnList.iterator();
            String value;
            Pattern pattern;
            String[] val;
            // Each value is matched against {X.Y}; val[0] is used as the table and val[1] as the
            // column. Because both groups are non-greedy, "{A.B.C}" splits into "A" and "B.C".
            // Each pass substitutes into the URI left by the previous pass, so placeholders build
            // up one by one.
            while (iterator.hasNext()) {
                value = (iterator.next()).getValue();
                pattern = Pattern.compile("\\{(.*?)\\.(.*?)\\}");
                val = RestAPIResponseUtil.getValues(value, pattern);
                tableName = val[0];
                row = dataObj.getFirstRow(tableName);
                columns = new ArrayList();
                columns.add(val[1]);
                uri = RestAPIUtil.replaceValuesInURI(row, uri, columns);
            }
        }
        // The path prefix is prepended only after substitution. The wrapped request carrying the
        // new URI is then resolved against the mappings to find the read request element for that
        // URI.
        String pathPrefix = urlInfo.getPathPrefix();
        uri = pathPrefix + uri;
        ReadServletRequestWrapper bsRequest = new ReadServletRequestWrapper(context.getRequest(), uri);
        RequestMapper.Request newRequestEle = RestAPIRequestMapper.getRequest(bsRequest);
        // Replaces the "Request" and "RequestMapper" entries so later lookups on the context see
        // the read mapping. The success key is carried over from the original create/update
        // mapping, and the request URI is overridden so processValuesInURL matches the new URI.
        context.set("Request", bsRequest);
        context.set("RequestMapper", newRequestEle);
        context.set("successkey", successKey);
        context.setRequestURI(uri);
        return context;
    }

    public static Object handleMethodInvocation(RestAPIContext context) throws Exception {
        return handleMethodInvocation(context, false);
    }

    // Invokes the configured static bean method with arguments resolved from the request
    public static Object handleMethodInvocation(RestAPIContext context, boolean isFirstRequest) throws Exception {
        // Arguments are built before the first-request check because building them, when caching
        // is on, is what stores the cached request key on the context. A first read then returns
        // that key without calling the bean.
        RequestMapper.Request request = context.getRequestMapper();
        List beList = request.getParameter();
        Object[] argsArr = getArgumentsToBePassed(beList, context, request.isCaching());
        if (isFirstRequest && context.getRequestType() == 0) {
            return context.getCachedRequestKeyValueObj();
        }
        String className = request.getBean();
        String methodName = request.getMethod();
        Object[] valArr = (Object[]) argsArr[0];
        Class[] classArr = (Class[]) argsArr[1];
        try {
            // The method is looked up by the exact parameter classes from getArgumentsToBePassed
            // and invoked with a null target, so the configured bean method must be public and
            // static and match those types exactly.
            Class classObj = Class.forName(className);
            Method method = classObj.getMethod(methodName, classArr);
            Object returnValue = method.invoke(null, valArr);
            return returnValue;
        } catch (Exception e) {
            // Unwraps InvocationTargetException so callers receive the exception the bean method
            // threw, for example a RestException, rather than the reflection wrapper.
            if (e instanceof InvocationTargetException) {
                InvocationTargetException ite = (InvocationTargetException) e;
                e = (Exception) ite.getTargetException();
            }
            throw e;
        }
    }

    private static Object[] getArgumentsToBePassed(List childNodes, RestAPIContext context) throws Exception {
        return getArgumentsToBePassed(childNodes, context, false);
    }

    // Returns {argument values, argument types} for the configured parameters
    private static Object[] getArgumentsToBePassed(List childNodes, RestAPIContext context, boolean isCaching) throws Exception {
        // Collects each parameter's name and converted value into a request key; that key is only
        // stored on the context when isCaching is true.
        APICacheRequestConstructor acrc = new APICacheRequestConstructor(isCaching);
        int rows = childNodes.size();
        // argumentarr and classarr are filled by parameter index, so the order of configured
        // parameters must match the target method's signature.
        Object[] argumentarr = new Object[rows];
        Class[] classarr = new Class[rows];
        Object[] returnArr = new Object[2];
        HttpServletRequest request = context.getRequest();

        for (int i = 0; i < rows; i++) {
            RequestMapper.Request.Parameter parameter = (RequestMapper.Request.Parameter) childNodes.get(i);
            String name = parameter.getName();
            String type = parameter.getType();
            String source = parameter.getSource();
            String value = parameter.getValue();
            String enumVar = parameter.getEnumvariable();

            // For "regex", the configured value is a URL group index, e.g. "1" reads group 1. A
            // missing group becomes the text "null" via String.valueOf, not null, so the
            // previous-name fallback below is not triggered.
            if ("regex".equals(source)) {
                Map map = (Map) context.get("URLValues");
                value = String.valueOf(map.get(Integer.valueOf(value)));
            } else if ("JSONString".equals(source)) {
                // Reads a top-level field of the JSON body and throws error 1005 if it is absent.
                value = RestAPIProcessor.getValueForUpdate(context, name);
            } else if ("value".equals(source)) {
                value = String.valueOf(RestAPIUtil.getEntityValue(value));
            } else if ("context".equals(source)) {
                value = context.getJsonInput();
            } else if ("requestParamArray".equals(source)) {
                String[] values = request.getParameterValues(name);
                argumentarr[i] = RestAPIUtil.changeType(values, type);
                classarr[i] = RestAPIUtil.getArrayType(type);
                acrc.updateKey(name, argumentarr[i], true);
                continue;
            } else if ("request".equals(source)) {
                // For "request", the configured value is the parameter name. An empty parameter is
                // normalised to null so the previous-name fallback can apply.
                value = request.getParameter(value);
                if (RestUtils.isEmpty(value)) {
                    value = null;
                }
            } else if ("multipartformdata".equals(source)) {
                // Passes the first uploaded file that has a file name, or null when there is none,
                // and also skips the shared conversion.
                argumentarr[i] = RestAPIProcessor.getUploadedFileItem(request);
                classarr[i] = UploadedFileItem.class;
                acrc.updateKey(name, argumentarr[i], true);
                continue;
            } else if ("responseformat".equals(source)) {
                value = context.getResponseFormat().toString();
            } else if ("requestHeader".equals(source)) {
                String headerValue = request.getHeader(name);
                if (!RestUtils.isEmpty(headerValue)) {
                    value = headerValue;
                }
            } else if ("acceptHeader".equals(source)) {
                String acceptHdr = request.getHeader("Accept");
                if (!RestUtils.isEmpty(acceptHdr)) {
                    value = RestUtils.getAcceptHeaderParam(acceptHdr, name, value);
                }
            }

            // Used only when the primary source produced null. The fallback is converted to the
            // previous type, turned back into a string, and then converted again to the
            // parameter's own type below.
            if (parameter.getPreviousName() != null && value == null) {
                Object previousValue = RestAPIProcessor.getPreviousValue(parameter, context);
                if (previousValue != null) {
                    previousValue = RestAPIUtil.changeType(previousValue.toString(), parameter.getPreviousType(), null);
                    value = previousValue.toString();
                }
            }

            argumentarr[i] = RestAPIUtil.changeType(value, type, enumVar);
            acrc.updateKey(name, argumentarr[i], false);
            classarr[i] = RestAPIUtil.getType(type);
        }
        returnArr[0] = argumentarr;
        returnArr[1] = classarr;
        // A request with no key parts would otherwise share one empty key, so the request URI is
        // used as the key instead.
        if (isCaching) {
            if (acrc.getKeyValueObj() != null && acrc.getKeyValueObj().length() == 0) {
                acrc.updateKey("request_uri", request.getRequestURI(), false);
            }
            context.setCachedRequestKeyValueObj(acrc.getKeyValueObj());
        }
        return returnArr;
    }

    // Fallback value for a parameter, read from its "previous" source
    private static String getPreviousValue(RequestMapper.Request.Parameter parameter, RestAPIContext context) throws Exception {
        // Mirrors the primary sources, but here the previous name is itself the group index,
        // parameter name or header name. An Accept parameter gets no default, and sources not
        // listed, such as arrays and uploads, yield null.
        String source = parameter.getPreviousSource();
        String name = parameter.getPreviousName();
        String value = null;
        HttpServletRequest request = context.getRequest();
        if ("regex".equals(source)) {
            Map map = (Map) context.get("URLValues");
            value = String.valueOf(map.get(Integer.valueOf(name)));
        } else if ("JSONString".equals(source)) {
            value = RestAPIProcessor.getValueForUpdate(context, name);
        } else if ("value".equals(source)) {
            value = String.valueOf(RestAPIUtil.getEntityValue(name));
        } else if ("context".equals(source)) {
            value = context.getJsonInput();
        } else if ("request".equals(source)) {
            String reqParamName = request.getParameter(name);
            if (!RestUtils.isEmpty(reqParamName)) {
                value = reqParamName;
            }
        } else if ("responseformat".equals(source)) {
            value = context.getResponseFormat().toString();
        } else if ("requestHeader".equals(source)) {
            String headerValue = request.getHeader(name);
            if (!RestUtils.isEmpty(headerValue)) {
                value = headerValue;
            }
        } else if ("acceptHeader".equals(source)) {
            String acceptHdr = request.getHeader("Accept");
            if (!RestUtils.isEmpty(acceptHdr)) {
                value = RestUtils.getAcceptHeaderParam(acceptHdr, name, null);
            }
        }
        return value;
    }

    private static SelectQuery getSelectQuery(RestAPIContext context) throws Exception {
        RequestMapper.Request request = context.getRequestMapper();
        request.getCVName();
        return null;
    }

    /**
     * Instantiates the class through its no-arg constructor on first use and returns that same
     * instance for every later call with that class name.
     */
    public static Object getClassObj(String className) throws Exception {
        Object classObj = map.get(className);
        if (classObj == null) {
            Class obj = Class.forName(className);
            classObj = obj.newInstance();
            map.put(className, classObj);
        }
        return classObj;
    }

    /**
     * Matches the request URI against the mapped URI pattern and stores the
     * extracted values in the context under "URLValues".
     */
    public static void processValuesInURL(RestAPIContext context) {
        // A request URI stored on the context, as set by updateContextForCreateResponse, takes
        // precedence over the servlet request's own URI.
        HttpServletRequest httpRequest = context.getRequest();
        String requestURI = httpRequest.getRequestURI();
        String requestURIFromContext = context.getRequestURI();
        if (RestUtils.isNotEmpty(requestURIFromContext)) {
            requestURI = requestURIFromContext;
        }
        RequestMapper.Request request = context.getRequestMapper();
        String uriPattern = request.getUri();
        Map match = RestAPIUtil.getValuesInURL(uriPattern, requestURI);
        // When the URI does not match the pattern, any existing "URLValues" entry is left as it
        // is.
        if (match == null) {
            return;
        }
        context.set("URLValues", match);
    }

    /**
     * Builds a condition for each column in list order and ANDs them together; an empty column
     * list yields null.
     */
    private static Criteria formCriteria(RestAPIContext context, RequestMapper.Request.DataObjectFetch.Criteria criteriaBE) throws Exception {
        List<RequestMapper.Request.DataObjectFetch.Criteria.Column> columnList = criteriaBE.getColumn();
        Criteria criteria = null;
        int columnListSize = columnList.size();
        for (int i = 0; i < columnListSize; i++) {
            RequestMapper.Request.DataObjectFetch.Criteria.Column column = columnList.get(i);
            Criteria lc = getCriteria(context, column);
            if (criteria == null) {
                criteria = lc;
            } else {
                criteria = criteria.and(lc);
            }
        }
        return criteria;
    }

    /**
     * Each Or group ORs its own columns, the groups are ANDed together, and the plain columns are
     * ANDed last. For example, Or{a,b}, Or{c} with columns {d} gives (a OR b) AND c AND d. With no
     * Or groups, only the plain columns are used.
     */
    private static Criteria getCriteria(RestAPIContext context, RequestMapper.Request.DataObjectFetch.Criteria cr) throws Exception {
        Criteria criteria = null;
        List<RequestMapper.Request.DataObjectFetch.Criteria.Or> orList = cr.getOr();
        if (orList.isEmpty()) {
            criteria = formCriteria(context, cr);
        } else {
            int orListSize = orList.size();
            for (int i = 0; i < orListSize; i++) {
                RequestMapper.Request.DataObjectFetch.Criteria.Or or = orList.get(i);
                List<RequestMapper.Request.DataObjectFetch.Criteria.Or.Column> columns = or.getColumn();
                int columnSize = columns.size();
                Criteria orCri = null;
                for (int j = 0; j < columnSize; j++) {
                    RequestMapper.Request.DataObjectFetch.Criteria.Or.Column column = columns.get(j);
                    Criteria lc = getCriteria(context, column);
                    if (orCri == null) {
                        orCri = lc;
                    } else {
                        orCri = orCri.or(lc);
                    }
                }
                if (criteria == null) {
                    criteria = orCri;
                } else if (orCri != null) {
                    criteria = criteria.and(orCri);
                }
            }
            Criteria andCri = formCriteria(context, cr);
            if (andCri != null) {
                criteria = (criteria == null) ? andCri : criteria.and(andCri);
            }
        }
        return criteria;
    }

    private static Criteria getCriteria(RestAPIContext context, Object crColumn) throws Exception {
        Map map = null;
        String tableName = null;
        String columnName = null;
        String val = null;
        String source = null;
        String comparator = null;
        String enumVar = null;
        String type = null;
        List optionList = null;
        // Or columns carry no type of their own, so type stays null unless a matching option below
        // sets it.
        if (crColumn instanceof RequestMapper.Request.DataObjectFetch.Criteria.Or.Column) {
            tableName = ((RequestMapper.Request.DataObjectFetch.Criteria.Or.Column) crColumn).getTable();
            columnName = ((RequestMapper.Request.DataObjectFetch.Criteria.Or.Column) crColumn).getName();
            val = ((RequestMapper.Request.DataObjectFetch.Criteria.Or.Column) crColumn).getValue();
            source = ((RequestMapper.Request.DataObjectFetch.Criteria.Or.Column) crColumn).getSource();
            comparator = ((RequestMapper.Request.DataObjectFetch.Criteria.Or.Column) crColumn).getComparator();
            enumVar = ((RequestMapper.Request.DataObjectFetch.Criteria.Or.Column) crColumn).getEnumvariable();
            optionList = ((RequestMapper.Request.DataObjectFetch.Criteria.Or.Column) crColumn).getOption();
        } else if (crColumn instanceof RequestMapper.Request.DataObjectFetch.Criteria.Column) {
            tableName = ((RequestMapper.Request.DataObjectFetch.Criteria.Column) crColumn).getTable();
            columnName = ((RequestMapper.Request.DataObjectFetch.Criteria.Column) crColumn).getName();
            val = ((RequestMapper.Request.DataObjectFetch.Criteria.Column) crColumn).getValue();
            type = ((RequestMapper.Request.DataObjectFetch.Criteria.Column) crColumn).getType();
            source = ((RequestMapper.Request.DataObjectFetch.Criteria.Column) crColumn).getSource();
            comparator = ((RequestMapper.Request.DataObjectFetch.Criteria.Column) crColumn).getComparator();
            enumVar = ((RequestMapper.Request.DataObjectFetch.Criteria.Column) crColumn).getEnumvariable();
            optionList = ((RequestMapper.Request.DataObjectFetch.Criteria.Column) crColumn).getOption();
        }
        Criteria criteria = null;
        // A missing comparator defaults to "0", which is later parsed as the int comparator passed
        // to Criteria.
        if (comparator == null) {
            comparator = "0";
        }
        String[] values = null;
        if ("regex".equalsIgnoreCase(source)) {
            // map is a local that starts as null, so URL values are always extracted again from
            // the context's URI here.
            if (map == null) {
                RestAPIProcessor.processValuesInURL(context);
                map = (Map) context.get("URLValues");
            }
            values = new String[1];
            values[0] = (String) map.get(Integer.valueOf(val));
            if (optionList != null) {
                int length = optionList.size();
                // Pick the first option whose type accepts the URL value
                for (int i = 0; i < length; i++) {
                    RequestMapper.Request.DataSetFetch.Criteria.Column.Option option = (RequestMapper.Request.DataSetFetch.Criteria.Column.Option) optionList.get(i);
                    columnName = option.getName();
                    type = option.getType();
                    try {
                        RestAPIUtil.changeType(values[0], type);
                    } catch (Exception e) {
                        LOGGER.log(Level.INFO, "{0} mismatches with the type of the column,so {1} could not be used", new Object[]{type, columnName});
                        continue;
                    }
                    LOGGER.log(Level.INFO, "{0} is used as the columnname, since the type is {1}", new Object[]{columnName, type});
                    break;
                }
            }
        } else if ("request".equalsIgnoreCase(source)) {
            // Every value of a repeated parameter becomes an ORed condition on the same column. A
            // missing parameter, or an empty first value, returns null, meaning no condition from
            // this column.
            values = context.getRequest().getParameterValues(val);
            if (values == null || RestUtils.isEmpty(values[0])) {
                return criteria;
            }
        } else if ("requestXML".equalsIgnoreCase(source)) {
            values = new String[1];
            // Reads the value from a JSON body field; a missing field raises error 1005.
            values[0] = RestAPIProcessor.getValueForUpdate(context, val);
        } else {
            values = new String[1];
            values[0] = val;
        }
        // The raw values are stored under "ValueArray" before conversion.
        context.set("ValueArray", values);
        int valuesLength = values.length;
        for (int i = 0; i < valuesLength; i++) {
            Object sval = RestAPIUtil.changeType(values[i], type, enumVar);
            Column column = Column.getColumn(tableName, columnName);
            Criteria lcriteria = new Criteria(column, sval, Integer.valueOf(comparator).intValue(), false);
            if (criteria == null) {
                criteria = lcriteria;
            } else {
                criteria = criteria.or(lcriteria);
            }
        }
        return criteria;
    }

    /**
     * Reads the first Page or Count entry and resolves its value from the request or the
     * configured default. Any other node name leaves the key null, so getValue returns null and
     * Integer.parseInt throws NumberFormatException, as it also does for non-numeric input.
     */
    private static int getValueFromRequest(RequestMapper.Request.PageContext pgContext, RestAPIContext context, String nodeName) throws Exception {
        HttpServletRequest request = context.getRequest();
        String valueFromXML = null;
        String key = null;
        String value = null;
        if ("Page".equals(nodeName)) {
            RequestMapper.Request.PageContext.Page page = (RequestMapper.Request.PageContext.Page) pgContext.getPage().get(0);
            key = page.getName();
            valueFromXML = page.getValue();
        } else if ("Count".equals(nodeName)) {
            RequestMapper.Request.PageContext.Count count = (RequestMapper.Request.PageContext.Count) pgContext.getCount().get(0);
            key = count.getName();
            valueFromXML = count.getValue();
        }
        value = RestAPIProcessor.getValue(request, key, valueFromXML);
        return Integer.parseInt(value);
    }

    private static String getValue(HttpServletRequest request, String key, String valueFromXML) throws Exception {
        String value = null;
        // If "per_page" or "page" is absent, the capitalised spelling "Per_Page" or "Page" is
        // tried. When the first lookup succeeds, the key is unchanged and the same value is read
        // again. The configured value is the last fallback.
        if (key != null) {
            value = request.getParameter(key);
            if (value == null && "per_page".equals(key)) {
                key = "Per_Page";
            } else if (value == null && "page".equals(key)) {
                key = "Page";
            }
            value = request.getParameter(key);
            if (value == null) {
                value = valueFromXML;
            }
        }
        // Only a named key that has no value from the request or the configuration is an error; a
        // null key simply returns null.
        if (key != null && value == null) {
            throw new RestException(I18N.getMsg("zf.api.rangevalues", new Object[0]));
        }
        return value;
    }

    public static String getValueForUpdate(RestAPIContext context, String nodeName) throws Exception {
        // Requires the context's JSON object to be a Jackson JsonNode and reads only a top-level
        // field. A JSON null field yields the text "null" and a container field yields an empty
        // string, so neither raises the error below.
        Object elementObj = context.getJsonObject();
        JsonNode node = ((JsonNode) elementObj).get(nodeName);
        String val = node == null ? null : node.asText();

        LOGGER.log(Level.FINEST, "Criteria value for update is {0}", val);
        if (val == null) {
            throw new RestException(1005, I18N.getMsg("zf.api.InvalidData.IdNotGiven", new Object[]{nodeName}));
        }
        return val;
    }

    // Returns the first uploaded file that has a usable file name
    private static UploadedFileItem getUploadedFileItem(HttpServletRequest request) throws Exception {
        // Reads the uploaded-file list from the "MULTIPART_FORM_REQUEST" request attribute; when
        // that attribute is absent, null is returned.
        java.util.ArrayList<UploadedFileItem> filesList = (java.util.ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
        if (filesList == null){
            return null;
        }
        for (UploadedFileItem uploadedFileItem : filesList) {
            String fileName = uploadedFileItem.getFileName();
            if (isEmpty(fileName)) {
                continue;
            }
            return uploadedFileItem;
        }
        return null;
    }

    private static boolean isEmpty(String str) {
        // After trimming, the literal texts "null" and "undefined" (in any case) count as empty,
        // as does a blank string. For example, " NULL " is treated as empty.
        if (str == null || str.trim().equalsIgnoreCase("null") || str.trim().equalsIgnoreCase("undefined") || str.trim().equalsIgnoreCase("")) {
            return true;
        }
        return false;
    }

}
