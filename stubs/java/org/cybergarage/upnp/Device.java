// Stand-in for CyberLink for Java (org.cybergarage.upnp), UPnP: a found media renderer; none is ever found here.
package org.cybergarage.upnp;

public class Device {
}
