/*
 * Acts as a delegated State property: whenever an assignment actually changes the value, it checks
 * whether the new state has geolocation set. It then hands that flag and the owner to
 * mConsentListenerUpdate on a new main-dispatcher coroutine.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.reducer.State
import com.fenmelio.appconsent.core.util.geolocationSet
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AppConsentCommonStateObservable(
    private val initialValue: State,
    value: State,
    private val owner: AppConsentCommon) : ObservableProperty<State>(value) {

    override fun afterChange(property: KProperty<*>, oldValue: State, newValue: State) {

        // Reassigning an equal state is skipped, so listeners only hear real changes.
        if (oldValue != newValue) {
            val isSet = newValue.geolocationSet()

            CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                mConsentListenerUpdate(isSet, owner)
            }
        }
    }
}
