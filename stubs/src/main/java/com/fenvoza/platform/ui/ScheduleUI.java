/* Stand-in for the host platform: the scheduler (ScheduleUI), in its plainest form: a page that runs the timed work now. */
package com.fenvoza.platform.ui;

import com.fenvoza.contentcore.IContentType;
import com.fenvoza.contentcore.service.ContentTypeService;
import com.fenvoza.framework.UIFacade;
import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.annotation.Priv;

/**
 * Runs now what the platform's timer runs: the archiving and the taking offline of each registered content type.
 */
@Alias("Schedule")
public class ScheduleUI extends UIFacade {
	@Priv
	public void run() {
		for (IContentType type : ContentTypeService.getAllContentType()) {
			type.archives();
			type.offLine();
		}
		success("");
	}
}
