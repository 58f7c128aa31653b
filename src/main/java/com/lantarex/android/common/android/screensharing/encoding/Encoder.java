/*
 * Base for screen encoders: encode checks the transform's output size and the requested format
 * against the last ones seen, reinitializes the subclass on a size change, notifies it on a format
 * change, then has it encode the frame. Size is checked before format, so initialize runs with the
 * previous format and onFormatChanged then adapts to the new one. finalize calls release as a last
 * resort.
 */
package com.lantarex.android.common.android.screensharing.encoding;

import com.lantarex.android.common.android.screensharing.ScreenTransform;
import com.lantarex.android.net.ThinProtocol.ScreenFormat;
import com.lantarex.android.net.thinfile.ThinChannelRegistry;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.geometry.IntPoint;

public abstract class Encoder
{
	// TYPES
	public enum EncodingType
	{
		NSTV,
		VP9
	}
	
	// ENCODE SETTINGS
	protected ScreenFormat format = ScreenFormat.thinScreenFormat16z;
	
	// TRACK CHANGES TO SIZE AND FORMAT
	protected IntPoint size = new IntPoint(0, 0);
	
	protected ThinChannelRegistry session;
	
	Encoder(ThinChannelRegistry session)
	{
		this.session = session;
	}
	
	public abstract EncodingType getType();
	
	private void updateSize(ByteArray client, ScreenTransform transform)
	{
		// On a change the client first gets the new bounds and its recent data is cleared; size is
		// assigned before initialize because subclasses read it there.
		if(!size.equals(transform.outputSize))
		{
			session.sendBounds(transform.outputSize.dx, transform.outputSize.dy, client);
			session.clearRecent(client);
			size = transform.outputSize;
			initialize(client);
		}
	}
	
	private void updateFormat(ByteArray client, ScreenFormat newFormat)
	{
		if(format != newFormat)
		{
			format = newFormat;
			onFormatChanged(client);
		}
	}
	
	public void encode(ByteArray client, ScreenTransform transform, boolean pWdgMode, ScreenFormat desiredFormat, boolean forceRefresh)
	{
		updateSize(client, transform);
		updateFormat(client, desiredFormat);
		
		encodeFrame(client, transform, pWdgMode, forceRefresh);
	}
	
	@Override protected void finalize() throws Throwable
	{
		super.finalize();
		release();
	}

	protected abstract void release();
	protected abstract void initialize(ByteArray client);
	protected abstract void onFormatChanged(ByteArray client);
	protected abstract void encodeFrame(ByteArray client, ScreenTransform transform, boolean pWdgMode, boolean forceRefresh);
	
}
