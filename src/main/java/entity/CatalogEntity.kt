package entity

/**
 * A row of apx_catalog.
 */
data class CatalogEntity(val catalogId: String, val url: String, val name: String?, val languageId: String?)
