/*
 * Application subclass that holds process-wide static state: the application context captured in
 * onCreate and an ordered list of open activities whose last element is the top one.
 * SetTopActivity appends an unknown activity or moves a known one to the end. ActivityClose
 * removes an activity by identity, and AppClose finishes the activities newest first before
 * exiting the process. getBuildConfigValue reads a public static field from the package's
 * BuildConfig class by reflection and returns null on any of the three caught failures.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import it.gm.common.Trace;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class HMPApp extends Application
{
	private static ArrayList <Activity> activitys = new ArrayList <Activity> ();
	private static Context context;

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = getApplicationContext();
	}

	public static boolean IsOpen()
	{
		return activitys.size() > 0;
	}
	
	public static Context GetAppContext()
	{
		// Null here means onCreate has not set the context yet; the null is still returned after
		// the trace.
		if(context==null)
			Trace.d("HMPApp.context NULLO !!!!!!!!!!!!!!!\nDichiarare HMPApp in Manifest");
		return context;
	}
	
	public static void ActivityOpen( Activity activity )
	{
		SetTopActivity( activity );
	}

	public static void ActivityClose( Activity activity)
	{
		for( int i = 0; i < activitys.size(); i++)
			if(activity == activitys.get(i))
			{
				activitys.remove(i);
				break;
			}
	}

	public static void SetTopActivity( Activity activity )
	{
		for( int i = 0; i < activitys.size(); i++)
			if(activity == activitys.get(i))
			{
				// Example: with the list [A,B,C], activity A gives [B,C,A]; if the activity is
				// already last, nothing moves.
				if(i < activitys.size()-1)
				{
					Activity top = activitys.get(i);
					activitys.remove(i);
					activitys.add(top);
				}
				return;
			}
		activitys.add( activity );
	}
	
	public static Activity GetTopActivity()
	{
		if(activitys.size() > 0)
			return activitys.get(activitys.size()-1);
		else
			return null;
	}

	public static void AppClose()
	{
		for( int i = activitys.size()-1; i >= 0; i--)
			activitys.get(i).finish();
		System.exit(0);
	}

	public static Object getBuildConfigValue(Context context, String fieldName) {
		try {
			Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
			Field field = clazz.getField(fieldName);
			return field.get(null);
		} catch (ClassNotFoundException e) {
			Trace.e( e.toString());
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			Trace.e( e.toString());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Trace.e( e.toString());
			e.printStackTrace();
		}
		return null;
	}

}
