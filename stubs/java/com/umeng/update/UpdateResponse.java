// Stand-in for the umeng update SDK's UpdateResponse (no registry serves it): the answer of an update check, which
// here never holds an update.
package com.umeng.update;

public class UpdateResponse {
}
