// Stand-in for the outside service host: the type of every access to a located service.
package com.mercury.am.platform.controller;

public interface ServiceAccess {
}
