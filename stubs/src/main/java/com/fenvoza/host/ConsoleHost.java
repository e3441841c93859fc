/* Stand-in for the host platform: the console host that opens the data folder, starts the plug-ins and runs UI calls read from standard input. */
package com.fenvoza.host;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.Current;
import com.fenvoza.framework.RequestData;
import com.fenvoza.framework.ResponseData;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.User;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.core.handler.ZAction;
import com.fenvoza.framework.data.DBConnPool;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.extend.action.ZhtmlContext;
import com.fenvoza.framework.extend.plugin.PluginConfig;
import com.fenvoza.framework.extend.plugin.PluginManager;
import com.fenvoza.framework.json.JSON;
import com.fenvoza.framework.orm.SchemaCreator;
import com.fenvoza.framework.security.PrivCheck;
import com.fenvoza.framework.thirdparty.commons.fileupload.FileItem;
import com.fenvoza.framework.ui.control.DataGridAction;
import com.fenvoza.framework.ui.control.DataListAction;
import com.fenvoza.framework.ui.control.LongTimeTask;
import com.fenvoza.framework.ui.control.TreeAction;
import com.fenvoza.framework.ui.control.UploadAction;
import com.fenvoza.framework.ui.tag.ListAction;
import com.fenvoza.platform.AbstractAPIMethod;
import com.fenvoza.platform.PlatformData;
import com.fenvoza.platform.api.APIRequest;
import com.fenvoza.platform.api.APIResponse;
import com.fenvoza.platform.config.AdminUserName;
import com.fenvoza.platform.service.APIMethodService;
import com.fenvoza.platform.ui.ConfigUI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Console host: opens the data folder (setting host.dir), creates the missing tables, seeds the platform's data,
 * starts the plug-ins, logs in the user (setting host.user) and runs one UI call a line from standard input:
 * {@code Alias.method Key=Value Key2="two words"}, printing one line of JSON for each (in a quoted value \n is a line
 * break and \" a quote). A value written as a JSON
 * object ({@code Data={"a":"1"}}) is given as a map, {@code PageURL} is the page's URL, and {@code Parent.X} is the
 * column X of a ListAction's parent row (the other pairs fill the rest of that row). {@code API.<method ID>} calls a
 * data API method, {@code Page.<point ID>} renders the page of an extension point.
 */
public class ConsoleHost {
	private static final Pattern TOKEN = Pattern.compile("([^\\s=]+)=(?:\"((?:\\\\\"|[^\"])*)\"|(\\S*))");

	private static Mapx<String, Method> methods;

	/** The request of the last call: a line that starts with "+" goes on in it, as a page's lists go on after its init. */
	private static RequestData lastRequest;

	public static void main(String[] args) throws IOException, InterruptedException {
		start(getHostDir(), System.getProperty("host.user"));
		run(System.in);
		System.exit(0);
	}

	/**
	 * Runs the calls of the input, one a line; at its end lets the threads that the calls started end, as the
	 * platform's server does before it stops, then closes the database.
	 */
	public static void run(InputStream input) throws IOException, InterruptedException {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#")) {
				System.out.println(call(line));
			}
		}
		for (boolean waited = true; waited;) {
			waited = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(t) && !t.isDaemon() && t != Thread.currentThread()) {
					t.join();
					waited = true;
				}
			}
		}
		DBConnPool.close();
	}

	/**
	 * Opens the data folder: web root, database, every missing table and backup table, the platform's first data, the
	 * saved configuration values.
	 */
	public static void open(String hostDir) {
		String dir = new File(hostDir).getAbsolutePath();
		Config.init(dir);
		DBConnPool.open(dir);
		SchemaCreator.createMissingTables();
		PlatformData.init();
		ConfigUI.load();
	}

	/**
	 * Opens the data folder, starts every plug-in, runs the actions after all plug-ins started, logs the user in
	 * (the admin user when null).
	 */
	public static void start(String hostDir, String userName) {
		open(hostDir);
		PluginManager.getInstance().startAll();
		PlatformData.login(userName == null ? AdminUserName.getValue() : userName);
	}

	public static String getHostDir() {
		return System.getProperty("host.dir", "target/host");
	}

	/**
	 * Runs one command line and gives its JSON answer: status, message and the response values, the method's return
	 * value as Result, the bound table as DataTable, a started task's Errors and FinishedInfo.
	 */
	public static String call(String line) {
		boolean samePage = line.startsWith("+");
		line = samePage ? line.substring(1) : line;
		String command = line.split("\\s+", 2)[0];
		RequestData request = new RequestData();
		if (samePage && lastRequest != null) {
			request.putAll(lastRequest);
		}
		lastRequest = request;
		Matcher m = TOKEN.matcher(line.substring(command.length()));
		while (m.find()) {
			String value = m.group(2) != null ? m.group(2).replace("\\n", "\n").replace("\\\"", "\"") : m.group(3);
			// an unquoted {...} is a posted data object: a map, as the browser's JSON gives it
			boolean object = m.group(2) == null && value.startsWith("{") && value.endsWith("}");
			request.put(m.group(1), object ? JSON.parse(value) : value);
		}
		if (request.containsKey("PageURL")) {
			request.setURL(request.getString("PageURL"));
		}
		Current.clear();
		Mapx<String, Object> out = new Mapx<String, Object>();
		if (command.startsWith("API.")) {
			return callAPI(command.substring(4), request, out);
		} else if (command.startsWith("Page.")) {
			return renderPage(command.substring(5), request, out);
		}
		Method method = getMethods().get(command);
		Priv priv = method == null ? null : method.getAnnotation(Priv.class);
		String code = priv == null ? null : fill(priv.value(), request);
		if (method == null) {
			return answer(out, 0, "No such method: " + command);
		} else if (priv == null) {
			return answer(out, 0, "Method without @Priv: " + command);
		} else if (priv.login() && !User.isLogin() || !priv.value().isEmpty() && !PrivCheck.check(code)) {
			return answer(out, 0, "No privilege: " + code);
		}
		OutputStream os = null;
		try {
			UIFacade ui = (UIFacade) method.getDeclaringClass().getDeclaredConstructor().newInstance();
			ui.setRequest(request);
			Object[] args = new Object[method.getParameterCount()];
			Class<?>[] types = method.getParameterTypes();
			for (int i = 0; i < args.length; i++) {
				if (types[i] == ZAction.class) {
					os = request.containsKey("Out") ? new FileOutputStream(request.getString("Out")) : System.out;
					ZAction za = new ZAction(os);
					za.setRequest(request);
					args[i] = za;
				} else if (types[i] == UploadAction.class) {
					List<FileItem> files = new ArrayList<FileItem>();
					if (request.containsKey("File")) {
						files.add(new FileItem(new File(request.getString("File"))));
					}
					args[i] = new UploadAction(files);
				} else {
					args[i] = newAction(types[i], request);
				}
			}
			Object result = method.invoke(ui, args);
			if (result != null) {
				out.put("Result", printable(result));
			}
			for (Object arg : args) {
				DataTable dt = getDataSource(arg);
				if (dt != null) {
					out.put("DataTable", toList(dt));
				}
			}
			ResponseData response = ui.getResponse();
			for (String key : response.keySet()) {
				out.put(key, printable(response.get(key)));
			}
			waitTask(response, out);
			return answer(out, response.getStatus(), response.getMessage());
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
			return answer(out, 0, String.valueOf(e.getCause()));
		} catch (ReflectiveOperationException | IOException e) {
			return answer(out, 0, e.toString());
		} finally {
			try {
				if (os != null) {
					os.flush();
					if (os != System.out) {
						os.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Runs the data API method of the ID with the pairs as its parameters, as a client of the platform's API would. */
	private static String callAPI(String id, RequestData request, Mapx<String, Object> out) {
		AbstractAPIMethod method = APIMethodService.getInstance().get(id);
		if (method == null) {
			return answer(out, 0, "No such API method: " + id);
		}
		APIResponse response = new APIResponse();
		try {
			method.execute(new APIRequest(request), response);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return answer(out, 0, e.toString());
		}
		for (String key : response.keySet()) {
			out.put(key, printable(response.get(key)));
		}
		return answer(out, response.getInt("Status"), response.getString("Message"));
	}

	/** Renders the page of the extension point: its actions add their views to a ZhtmlContext of the request. */
	private static String renderPage(String pointID, RequestData request, Mapx<String, Object> out) {
		ZhtmlContext context = new ZhtmlContext(request);
		try {
			ExtendManager.invoke(pointID, context);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return answer(out, 0, e.toString());
		}
		out.put("Includes", context.getIncludes());
		out.put("Out", context.getOut());
		return answer(out, 1, "");
	}

	private static String answer(Mapx<String, Object> out, int status, String message) {
		Mapx<String, Object> result = new Mapx<String, Object>();
		result.put("status", status);
		result.put("message", message);
		result.putAll(out);
		return JSON.toJSONString(result);
	}

	/** Replaces ${Key} in a privilege code by the request's value. */
	private static String fill(String code, RequestData request) {
		Matcher m = Pattern.compile("\\$\\{(\\w+)\\}").matcher(code);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(request.getString(m.group(1)))));
		}
		return m.appendTail(sb).toString();
	}

	/** A DataGridAction, DataListAction, ListAction or TreeAction built from the request's PageSize, PageIndex and params. */
	private static Object newAction(Class<?> type, RequestData request) {
		if (DataListAction.class.isAssignableFrom(type)) {
			DataListAction dla = type == DataGridAction.class ? new DataGridAction() : new DataListAction();
			dla.setParams(request);
			if (request.containsKey("PageSize")) {
				dla.setPageSize(request.getInt("PageSize"));
			}
			dla.setPageIndex(request.getInt("PageIndex"));
			return dla;
		} else if (type == ListAction.class) {
			ListAction la = new ListAction();
			la.setParams(request);
			Mapx<String, Object> row = request.clone();
			for (String key : request.keySet()) {
				if (key.startsWith("Parent.")) {
					row.put(key.substring(7), request.get(key));
				}
			}
			DataTable parent = new DataTable();
			for (String key : row.keySet()) {
				parent.insertColumn(key);
			}
			parent.insertRow(row.values().toArray());
			la.setParentCurrentDataRow(parent.get(0));
			return la;
		} else if (type == TreeAction.class) {
			TreeAction ta = new TreeAction();
			ta.setParams(request);
			return ta;
		}
		return null;
	}

	private static DataTable getDataSource(Object action) {
		if (action instanceof DataListAction) {
			return ((DataListAction) action).getDataSource();
		} else if (action instanceof ListAction) {
			return ((ListAction) action).getDataSource();
		} else if (action instanceof TreeAction) {
			return ((TreeAction) action).getDataSource();
		}
		return null;
	}

	/** A DataTable as the list of its rows, any other value as it is. */
	private static Object printable(Object value) {
		return value instanceof DataTable ? toList((DataTable) value) : value;
	}

	private static List<Object> toList(DataTable dt) {
		List<Object> rows = new ArrayList<Object>();
		for (DataRow dr : dt) {
			Mapx<String, Object> row = new Mapx<String, Object>();
			for (int i = 0; i < dt.getColumnCount(); i++) {
				String name = dt.getDataColumns().get(i).getColumnName();
				row.put(name, dr.get(name));
			}
			rows.add(row);
		}
		return rows;
	}

	/** Awaits the task the call started (its TaskID in the response), then gives its errors and finishing message. */
	private static void waitTask(ResponseData response, Mapx<String, Object> out) {
		if (!response.containsKey("TaskID")) {
			return;
		}
		LongTimeTask task = LongTimeTask.getInstanceById(response.getLong("TaskID"));
		if (task != null) {
			task.waitFinish();
			out.put("Errors", task.getErrors());
			out.put("FinishedInfo", task.getFinishedInfo());
			LongTimeTask.removeInstanceById(task.getTaskID());
		}
	}

	/** UI methods of all plug-ins by Alias.method and by method alias. */
	private static synchronized Mapx<String, Method> getMethods() {
		if (methods == null) {
			methods = new Mapx<String, Method>();
			for (PluginConfig pc : PluginManager.getInstance().getAllPluginConfig()) {
				for (String className : pc.getUIClasses()) {
					Class<?> c;
					try {
						c = Class.forName(className);
					} catch (ClassNotFoundException e) {
						throw new IllegalStateException(e);
					}
					Alias alias = c.getAnnotation(Alias.class);
					for (Method method : c.getMethods()) {
						if (method.getDeclaringClass() != c) {
							continue;
						}
						if (alias != null) {
							methods.put(alias.value() + "." + method.getName(), method);
						}
						Alias methodAlias = method.getAnnotation(Alias.class);
						if (methodAlias != null) {
							methods.put(methodAlias.value(), method);
						}
					}
				}
			}
		}
		return methods;
	}
}
