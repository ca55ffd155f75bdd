/*
 * The codes a request result may hold; their ordinals follow declaration order.
 */
package com.apptimize;

enum ResultCode {
    BEGIN, CONNECTED, SUCCESS, END
}
