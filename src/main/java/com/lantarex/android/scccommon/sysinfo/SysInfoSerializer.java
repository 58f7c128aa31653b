package com.lantarex.android.scccommon.sysinfo;

import com.lantarex.android.scccommon.sysinfo.SysInfoCategories.Category;
import com.lantarex.android.scccommon.sysinfo.SysInfoCategories.Subcategory;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.io.ByteSink;

import java.io.IOException;

/**
 * Writes the category tree for the rep: each category's id, name and subcategories; each
 * subcategory's id, name, table columns with their formats, data and actions.
 */
public class SysInfoSerializer
{
	public static byte[] serialize(SysInfoCategories categories)
	{
		ByteSink sink = new ByteSink();
		try
		{
			sink.writeVariableInt(categories.getCategories().size());
			for (Category category : categories.getCategories())
			{
				sink.writeVariableInt(category.id);
				sink.writeString(category.name);
				sink.writeVariableInt(category.subcategories.size());
				for (Subcategory sub : category.subcategories)
				{
					sink.writeVariableInt(sub.id);
					sink.writeString(sub.name);
					sink.writeBoolean(sub.table != null);
					if (sub.table != null)
					{
						sink.writeVariableInt(sub.table.columns.length);
						for (int i = 0; i < sub.table.columns.length; i++)
						{
							sink.writeString(sub.table.columns[i]);
							SysInfoCategories.DataFormat format = sub.table.formats == null ? null : sub.table.formats[i];
							sink.writeString(format == null ? "" : format.name());
						}
					}
					sink.writeString(sub.getData());
					sink.writeVariableInt(sub.getActionDefinitions().size());
					for (Subcategory.ActionDefinition action : sub.getActionDefinitions())
					{
						sink.writeString(action.name);
						sink.writeString(action.label);
						sink.writeString(action.description);
						sink.writeString(action.confirmation);
						sink.writeString(action.icon.name());
						sink.writeString(action.actionId);
					}
				}
			}
		}
		catch (IOException e)
		{
			BlogLogger.errorStackTrace(SysInfoSerializer.class, e);
		}
		return sink.toBytes();
	}
}
