package app.config.dynamic.storage

import app.config.dynamic.cloudconfig.core.ConfigStorage

/** The host provider as the update service reads it. */
interface StorageService : ConfigStorage
