package us.zoom.core.interfaces;

/** Marker type of every listener kept in a listener list. */
public interface IListener {
}
