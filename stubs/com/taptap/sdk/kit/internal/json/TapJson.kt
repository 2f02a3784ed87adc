// Stand-in for the TapTap SDK's shared JSON settings.
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

object TapJson {
    val json: Json = Json
}
