/* The app's native library, loaded by MainActivity. It holds nothing. */
