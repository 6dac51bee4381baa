package me.valnolin.tv.notifications;

/**
 * Every field, date and band number included, arrives as a String, so any parsing falls to the
 * implementer.
 */
public interface OnDataReceivedListener {
  public void onDataReceived(
      String notificationId, String date, String platform,
      String bandNumber, String messageId, String message);
}
