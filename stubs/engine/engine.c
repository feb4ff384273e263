/* Stand-in for the game's native engine (not part of this repository). */
#include <jni.h>
