package kr.co.alrarix.taskit.activity;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * Cordova activity whose creation runs only the base CordovaActivity setup; backHistory always
 * reports false.
 */
public class WorksMain extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

	public boolean backHistory()
	{
		return false;
	}
}
