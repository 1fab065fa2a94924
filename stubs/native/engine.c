/* Stand-in for the engine's three native libraries, which can't be had here. The build compiles this
   empty file into a shared library under each name that LibraryLoader loads; the work those
   libraries did is done by the pure-Java *JNI classes in stubs/java. */
