/*
 * Holds static helpers for content handling. fixMapXKeyCase aligns map keys with a DAO's column
 * names, getRemoteFile downloads a URL to a local file, optionally through a configured HTTP
 * proxy, and correctPreviewPath rewrites preview URLs in text to start with the application
 * context path. The methods share no state, except that the proxy setup in getRemoteFile changes
 * JVM-wide settings.
 */
package com.fenvoza.contentcore.util;

import com.fenvoza.contentcore.config.IsUseProxy;
import com.fenvoza.contentcore.config.ProxyHost;
import com.fenvoza.contentcore.config.ProxyPassword;
import com.fenvoza.contentcore.config.ProxyPort;
import com.fenvoza.contentcore.config.ProxyUserName;
import com.fenvoza.framework.Config;
import com.fenvoza.framework.collection.CaseIgnoreMapx;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.orm.DAO;
import com.fenvoza.framework.orm.DAOColumn;
import com.fenvoza.framework.orm.DAOUtil;
import com.fenvoza.framework.utility.LogUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.code.YesOrNo;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentCoreUtil {
	/**
	 * Returns a new map in which each key that equals a DAO column name, ignoring case, is
	 * replaced by the column's exact spelling; other keys are copied unchanged. For example,
	 * {"siteid":5,"extra":1} with column SiteID gives {"SiteID":5,"extra":1}.
	 */
	public static Mapx<String, ?> fixMapXKeyCase(Mapx<String, ?> map, DAO<?> dao) {
		if (map == null) {
			return null;
		}
		Mapx<String, Object> ret = new Mapx<>();
		DAOColumn[] columns = DAOUtil.getColumns(dao);

		CaseIgnoreMapx<String, String> columnNames = new CaseIgnoreMapx<>();
		for (DAOColumn column : columns) {
			columnNames.put(column.getColumnName(), column.getColumnName());
		}
		Set<String> mkeys = map.keySet();
		for (String k : mkeys) {
			if (columnNames.containsKey(k)) {
				ret.put(columnNames.get(k), map.get(k));
			} else {
				ret.put(k, map.get(k));
			}
		}
		return ret;
	}

	public static boolean getRemoteFile(String destUrl, String fileName) {
		// System properties and the default Authenticator are JVM-wide, so once set they apply to
		// later HTTP connections of the whole process and are not reset when the proxy option is
		// turned off.
		if (YesOrNo.isYes(IsUseProxy.getValue())) {
			System.setProperty("http.proxyHost", ProxyHost.getValue());
			System.setProperty("http.proxyPort", ProxyPort.getValue());
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(ProxyUserName.getValue(),
							new String(ProxyPassword.getValue()).toCharArray());
				}
			});
		}
		try {
			// 建立链接
			byte[] buf = new byte[8096];
			int size = 0;
			URL url = new URL(destUrl);

			BufferedInputStream bis = new BufferedInputStream(url.openStream());

			FileOutputStream fos = new FileOutputStream(fileName);
			// Copies the stream in buffer-sized chunks until read returns -1. Any exception makes
			// the method return false after printing the stack trace.
			while ((size = bis.read(buf)) != -1)
				fos.write(buf, 0, size);
			fos.close();
			bis.close();
			return true;
		} catch (MalformedURLException e) {
			LogUtil.info("非法地址");
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			LogUtil.info("没有找到对应的文件");
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String correctPreviewPath(String bodyText, long siteID) {
		String sitePath = SiteUtil.getPath(siteID);
		// Matches one path segment followed by /preview/ and the site path; for example,
		// "/app/preview/site1/" for a site path of site1.
		Pattern pattern = Pattern.compile("/(\\w+)/preview/" + sitePath + "/",
				Pattern.CASE_INSENSITIVE + Pattern.MULTILINE + Pattern.DOTALL);
		Mapx<String, String> map = new Mapx<>();

		if (StringUtil.isNull(bodyText)) {
			return bodyText;
		}
		Matcher matcher = pattern.matcher(bodyText);
		// Matches are collected in a map first, so each distinct match is replaced once across the
		// whole text. The replacement drops the leading segment, so "/app/preview/site1/" becomes
		// the context path followed by "preview/site1/".
		while (matcher.find()) {
			String match = bodyText.substring(matcher.start(), matcher.end());
			String replacement = Config.getContextPath() + match.substring(match.indexOf("/", 1) + 1);
			map.put(match, replacement);
		}
		for (String key : map.keySet()) {
			bodyText = StringUtil.replaceEx(bodyText, key, map.get(key));
		}
		return bodyText;
	}
}
