/* Stand-in for the host platform: the block plug-in, its UI methods that page widgets call. */
package com.fenvoza.block;

import com.fenvoza.contentcore.AbstractWidgetPrivItem;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.i18n.Lang;
import com.fenvoza.framework.security.PrivCheck;

/**
 * Deletes or publishes the block IDs (one ID, as PageWidget.del and publish pass each) when the user holds the
 * block's delete or publish privilege (com.fenvoza.block.Block.Delete.&lt;ID&gt;, ...Publish.&lt;ID&gt;).
 */
@Alias("Block")
public class BlockUI extends UIFacade {
	@Priv
	public void del() {
		long id = $L("IDs");
		change(AbstractWidgetPrivItem.Delete, id, new Q("delete from ZCBlock where ID=?", id), "Common.DeleteSuccess");
	}

	/** Sets the block's publish flag. */
	@Priv
	public void publish() {
		long id = $L("IDs");
		change(AbstractWidgetPrivItem.Publish, id, new Q("update ZCBlock set PublishFlag=? where ID=?", "Y", id), "Common.ExecuteSuccess");
	}

	private void change(String priv, long id, Q q, String message) {
		if (!PrivCheck.check(BlockPriv.Prefix + priv + "." + id)) {
			fail(Lang.get("Common.PrivDeny"));
		} else if (q.executeNoQuery() == 0) {
			fail(Lang.get("Common.InvalidID"));
		} else {
			success(Lang.get(message));
		}
	}
}
