package jp.belmeria.googleplay;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The activity that hosts the Unity player; GCMActivity builds on it.
 */
public class ShopActivity extends UnityPlayerActivity
{
}
