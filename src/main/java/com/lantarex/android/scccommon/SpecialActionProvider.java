package com.lantarex.android.scccommon;

import java.util.List;

/**
 * Supplies the special action handlers. Each handler's id is the lookup key for incoming prompt
 * requests.
 */
public interface SpecialActionProvider {
	public List<SpecialActionHandler> getActionHandlers();
}
