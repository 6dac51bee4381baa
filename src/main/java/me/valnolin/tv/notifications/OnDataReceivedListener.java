package me.valnolin.tv.notifications;

/**
 * Every field of the push message arrives as a String, so any parsing falls to the implementer.
 */
public interface OnDataReceivedListener {
  public void onDataReceived(
      String title, String messageBody, String id,
      String type, String imageUrl, String musicImg);
}
