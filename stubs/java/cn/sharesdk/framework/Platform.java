// Stand-in for ShareSDK's Platform (no registry serves it): a share target, only named in PlatformActionListener's
// callbacks.
package cn.sharesdk.framework;

public class Platform {
}
