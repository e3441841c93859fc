package com.fenvoza.contentcore.other;

import com.fenvoza.contentcore.AbstractWidgetPrivItem;
import com.fenvoza.contentcore.IPageWidget;
import com.fenvoza.contentcore.IPageWidgetType;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A page widget type as another plug-in brings it: its widgets (ID, CatalogID, published 0/1), deleted and published by its UI methods. */
@Alias("TestWidget")
public class TestWidgetUI extends UIFacade {
	public static final List<long[]> widgets = new ArrayList<>();

	public void del() {
		if (!widgets.removeIf(w -> w[0] == $L("IDs"))) {
			fail("No widget " + $V("IDs"));
			return;
		}
		success("");
	}

	public void publish() {
		widgets.stream().filter(w -> w[0] == $L("IDs")).forEach(w -> w[2] = 1);
		success("");
	}

	public static class Priv extends AbstractWidgetPrivItem {
		public String getPrefix() {
			return "TestWidget.";
		}

		public String getListTableName() {
			return null;
		}

		public String getExtendItemID() {
			return "TestWidget";
		}

		public String getExtendItemName() {
			return "Test widget";
		}
	}

	public static class Type implements IPageWidgetType {
		private final Priv priv = new Priv();

		public String getExtendItemID() {
			return "TestWidget";
		}

		public String getExtendItemName() {
			return "Test widget";
		}

		public boolean isVisible() {
			return true;
		}

		public AbstractWidgetPrivItem getPrivItem() {
			return priv;
		}

		public List<IPageWidget> loadWidgets(long catalogID, long siteID, boolean isPublished) {
			List<IPageWidget> list = new ArrayList<>();
			for (long[] w : widgets) {
				if (!isPublished || w[2] == 1) {
					list.add(new IPageWidget() {
						public long getID() { return w[0]; }
						public long getCatalogID() { return w[1]; }
						public String getAlias() { return "w" + w[0]; }
						public String getName() { return "Widget " + w[0]; }
						public String getStatusName() { return w[2] == 1 ? "Published" : "Draft"; }
						public Date getAddTime() { return null; }
					});
				}
			}
			return list;
		}

		public String getIcon() {
			return "icons/widget.png";
		}

		public String getAddURL() {
			return "widget/add.zhtml";
		}

		public String getEditURL() {
			return "widget/edit.zhtml";
		}

		public String getDetailEditURL() {
			return "widget/detail.zhtml";
		}

		public String getPreviewURL() {
			return "widget/preview.zhtml";
		}

		public String getDeleteMethod() {
			return "TestWidget.del";
		}

		public String getPublishMethod() {
			return "TestWidget.publish";
		}
	}
}
