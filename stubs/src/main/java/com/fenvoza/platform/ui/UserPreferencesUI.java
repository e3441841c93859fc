/* Stand-in for the host platform: the user preferences page (UserPreferencesUI). */
package com.fenvoza.platform.ui;

import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.User;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.data.Transaction;
import com.fenvoza.platform.AbstractUserPreferences;
import com.fenvoza.platform.service.UserPreferencesService;
import com.fenvoza.schema.ZDUserPreference;

/**
 * The logged-in user's preferences: each registered one's value, its default until the user saves one. Saved values
 * are kept in ZDUserPreference and in the session (User values), which login fills from the table.
 */
@Alias("UserPreferences")
public class UserPreferencesUI extends UIFacade {
	@Priv
	public void init() {
		for (AbstractUserPreferences preference : UserPreferencesService.getInstance().getAll()) {
			Object value = User.getValue(preference.getExtendItemID());
			$S(preference.getExtendItemID(), value == null ? preference.defaultValue() : value);
		}
	}

	/** Saves the registered preferences given in the request; none is saved when one of them is not valid. */
	@Priv
	public void save() {
		Transaction tran = new Transaction();
		for (AbstractUserPreferences preference : UserPreferencesService.getInstance().getAll()) {
			String id = preference.getExtendItemID();
			if (!Request.containsKey(id)) {
				continue;
			}
			if (!preference.validate($V(id))) {
				fail("Invalid value of " + id + ": " + $V(id));
				return;
			}
			ZDUserPreference pref = new ZDUserPreference();
			pref.setUserName(User.getUserName());
			pref.setPrefID(id);
			pref.setValue($V(id));
			tran.add(new Q("delete from ZDUserPreference where UserName=? and PrefID=?", User.getUserName(), id));
			tran.insert(pref);
		}
		if (!tran.commit()) {
			fail(tran.getExceptionMessage());
			return;
		}
		for (AbstractUserPreferences preference : UserPreferencesService.getInstance().getAll()) {
			if (Request.containsKey(preference.getExtendItemID())) {
				User.setValue(preference.getExtendItemID(), $V(preference.getExtendItemID()));
			}
		}
		success("");
	}
}
