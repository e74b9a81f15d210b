/*
 * Track events from MusicService: previous, next, play state and audio session id.
 */
package app.welnelor.volumebooster.interfaces;

public interface OnTrackListener {void onPre(Object o); void onNext(Object o);void onToggle(Boolean isplay,Object o);void onSessionId(int sessionid);}
