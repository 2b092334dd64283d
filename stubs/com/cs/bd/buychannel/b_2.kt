// Stand-in for the buy-channel SDK's listener interface (com.cs.bd.buychannel.b_2, not served by
// any registry): it is told the install's buy channel once the SDK knows it.
package com.cs.bd.buychannel

interface b_2 {
    fun a(buyChannel: String?)
}
