// Stand-in for the com.fentenix statistics SDK's UpdateListener. The real SDK reports its own updates
// through it; this stand-in has none to report, and the app calls no member of it.
package com.fentenix.statistics.event;

public interface UpdateListener {
}
