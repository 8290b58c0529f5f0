// Stand-in for Play services' ConnectionResult, which no registry serves: the stand-in client
// always connects, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {
}
