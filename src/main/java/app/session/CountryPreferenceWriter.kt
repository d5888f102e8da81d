/*
 * Copies the chosen country's fields into the shared preference store, one key per field. Each put
 * opens its own editor and calls apply, so the ten values are saved as separate asynchronous
 * writes. The serverlessWebSocketUrl value is the fallback WebSocketManager.getWebSocketUrl reads
 * when no socket URL was saved through saveBaseUrl.
 */
package app.session

import com.thread.TURBO.model.LanguageCountryModel
import prefs.PreferenceStore

object CountryPreferenceWriter {
    fun saveCountry(country: LanguageCountryModel.Countries) {
        PreferenceStore.getPreferences(true).edit().putString("countryId", country.country_id).apply()
        PreferenceStore.getPreferences(true).edit().putString("countryName", country.name).apply()
        // countryIsoCode stores isoCode3, while the two-letter value goes under countryIsoCode2.
        PreferenceStore.getPreferences(true).edit().putString("countryIsoCode", country.isoCode3).apply()
        PreferenceStore.getPreferences(true).edit().putString("countryIsoCode2", country.isoCode2).apply()
        PreferenceStore.getPreferences(true).edit().putString("baseUrlServerless", country.baseUrlServerless).apply()
        PreferenceStore.getPreferences(true).edit().putString("countryBaseURL", country.baseUrl).apply()
        PreferenceStore.getPreferences(true).edit().putBoolean("isTelehealthEnable", country.isTelehealthEnabled).apply()
        PreferenceStore.getPreferences(true).edit().putBoolean("isPinpointEnable", country.isPinpointEnable).apply()
        PreferenceStore.getPreferences(true).edit().putString("serverlessWebSocketUrl", country.serverlessWebSocketUrl).apply()
        PreferenceStore.getPreferences(true).edit().putString("groupName", country.groupName).apply()
    }
}
