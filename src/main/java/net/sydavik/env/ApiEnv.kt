package net.sydavik.env

/**
 * The HTTP centre's server environment; PRE and TEST use the cloud config's test environment.
 */
enum class ApiEnv {
    /**
     * The order of the constants is kept.
     */
    RELEASE,
    PRE,
    TEST
}
