/*
 * Cordova launch activity that loads the configured launchUrl into the web view after the base
 * setup.
 */
package kr.co.alrarix.taskit;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    loadUrl(launchUrl);
  }
}
