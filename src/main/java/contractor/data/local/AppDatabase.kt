package contractor.data.local

/** The app's local database. Injection is not wired in this build (no Hilt processing), and nothing reads it. */
class AppDatabase
