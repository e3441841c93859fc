/*
 * Collects the interactive templates named by @Interactive on public methods of non-abstract
 * classes found under WEB-INF, and lists them per site with their plugin and whether the site has
 * customized them. A static initializer scans once when the class loads and fills the shared set
 * all. dg1DataBind then reads that set on every request, checks the site's template/interactive
 * folder for a file of the same name, and finds the owning plugin with getPluginByFile.
 */
package com.fenvoza.contentcore.ui;

import com.fenvoza.contentcore.template.Interactive;
import com.fenvoza.contentcore.util.SiteUtil;
import com.fenvoza.framework.Config;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.core.scanner.AsmUtil;
import com.fenvoza.framework.core.scanner.BuiltResource;
import com.fenvoza.framework.core.scanner.BuiltResourceScanner;
import com.fenvoza.framework.core.scanner.IBuiltResourceVisitor;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.extend.plugin.PluginConfig;
import com.fenvoza.framework.extend.plugin.PluginManager;
import com.fenvoza.framework.thirdparty.asm.tree.ClassNode;
import com.fenvoza.framework.thirdparty.asm.tree.MethodNode;
import com.fenvoza.framework.ui.control.DataGridAction;
import com.fenvoza.framework.utility.StringUtil;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

@Alias(value = "InteractiveTemplate")
public class InteractiveTemplateUI extends UIFacade {
    /**
     * Set of template paths, filled once at class load and shared by all requests.
     */
    static Set<String> all;
    static {
        InteractiveClassVisitor visitor = new InteractiveClassVisitor();
        BuiltResourceScanner scanner = new BuiltResourceScanner(visitor, Config.getWEBINFPath());
        scanner.scan(0);
        all = visitor.getSet();
    }

    static Set<String> getAllTemplate() {
        return all;
    }

    @SuppressWarnings("rawtypes")
    static class InteractiveClassVisitor implements IBuiltResourceVisitor {
        /**
         * Slash-separated form of Interactive's class name (a.b.Interactive becomes
         * a/b/Interactive), passed to AsmUtil to find the annotation on methods.
         */
        static String INTERACTIVE = Interactive.class.getName().replace('.', '/');
        Set<String> set = new HashSet<>();

        public Set<String> getSet() {
            return set;
        }

        public String getExtendItemID() {
            return "InteractiveClassVisitor";
        }

        public String getExtendItemName() {
            return "InteractiveClassVisitor";
        }

        /**
         * Every resource is accepted here; visitClass does the filtering.
         */
        public boolean match(BuiltResource br) {
            return true;
        }

        public void visitClass(BuiltResource br, ClassNode cn) {
            // 跳过抽象类（ACC_ABSTRACT）
            if ((cn.access & Modifier.ABSTRACT) != 0) {
                return;
            }
            for (int i = 0; i < cn.methods.size(); i++) {
                MethodNode mn = (MethodNode) cn.methods.get(i);
                // Names starting with "<" are constructors and static initializers (<init>,
                // <clinit>).
                if (mn.name == null || mn.name.startsWith("<")) {
                    continue;
                }
                // 只处理public方法（ACC_PUBLIC）
                if ((mn.access & Modifier.PUBLIC) == 0) {
                    continue;
                }
                if (AsmUtil.isAnnotationPresent(mn, INTERACTIVE)) {
                    String template = (String) AsmUtil.getAnnotationValue(mn, INTERACTIVE, "value");
                    // The set keeps one entry even when several methods name the same template.
                    set.add(template);
                }
            }
        }

        public void visitInnerClass(BuiltResource br, ClassNode outerClass, ClassNode innerClass) {

        }

        public void visitResource(BuiltResource br) {
        }
    }

    @Priv
    public void dg1DataBind(DataGridAction dga) {
        String platformID = dga.getParam("PlatformID");
        if (StringUtil.isEmpty(platformID)) {
            platformID = "pc";
        }
        DataTable dt = new DataTable();
        dt.insertColumn("Plugin");
        dt.insertColumn("Status");
        dt.insertColumn("DefaultFile");
        long siteID = $L("ID");
        // With no site ID the grid is returned unbound.
        if (siteID == 0) {
            return;
        }
        String siteRoot = SiteUtil.getSiteRoot(siteID, platformID);
        for (String tmpl : getAllTemplate()) {
            // The name keeps its leading slash: "forms/apply.html" gives "/apply.html", checked at
            // siteRoot + "template/interactive/apply.html".
            String file = tmpl.substring(tmpl.lastIndexOf('/'));
            File f = new File(siteRoot + "template/interactive" + file);
            String status = "";
            if (f.exists()) {
                status = "@{Contentcore.Interactive.Customized}";//已自定义
            }
            dt.insertRow(new Object[] { getPluginByFile(tmpl), status, tmpl });
        }
        dt.sort("Plugin");
        dga.bindData(dt);
    }

    /**
     * Strips "[D]" from directory entries and ensures a trailing slash, keeps only entries
     * starting with "UI", and cuts their first three characters. The first plugin with a matching
     * prefix wins: "[D]UI/forms" becomes "forms/", which matches "forms/apply.html". Returns an
     * empty string when no plugin matches.
     */
    private static String getPluginByFile(String file) {
        for (PluginConfig pc : PluginManager.getInstance().getAllPluginConfig()) {
            for (String path : pc.getPluginFiles()) {
                if (path.startsWith("[D]")) {
                    path = path.substring(3);
                    if (!path.endsWith("/")) {
                        path += "/";
                    }
                }
                if (!path.startsWith("UI")) {
                    continue;
                }
                path = path.substring(3);
                if (file.startsWith(path)) {
                    return pc.getName();
                }
            }
        }
        return "";
    }
}
