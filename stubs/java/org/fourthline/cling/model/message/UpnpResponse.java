// Stand-in for Cling's UPnP response, handed to a failed action's callback. The in-process network sends no
// messages, so there is never a response and the callback gets null.
package org.fourthline.cling.model.message;

public class UpnpResponse {
}
