#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml). Unpacks each AAR that Maven copied under target/aars in
# a folder of its own, puts its classes on the class path (test-only AARs on the test class path
# alone), compiles the engine's stand-in libraries, and runs Debian's aapt once over the app's and
# the AARs' resources: the R classes, and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/aapt"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/aapt" "$t/native"
res=() pkgs=()
for f in "$t"/aars/*/*.aar "$t"/test-aars/*/*.aar; do
  d="$t/aar/$(basename "$f" .aar)"
  mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$f")
  case "$f" in "$t"/test-aars/*) out="$t/test-classes" ;; *) out="$t/classes" ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out" && jar xf "$OLDPWD/$j")
  done
  rm -rf "$out/META-INF"
  [ "$out" = "$t/classes" ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # Debian's aapt reads <item type="id"> but not <id>.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$d/res")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -J "$t/generated-sources/aapt" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F "$t/resources.ap_"
# The engine's three native libraries, as LibraryLoader names them, built from one empty C file.
for lib in $(sed -n 's/.*logAndLoadLibrary("\([^"]*\)").*/\1/p' src/main/java/com/lorlevik/daltonplayer/LibraryLoader.java); do
  gcc -shared -fPIC -o "$t/native/lib$lib.so" stubs/native/engine.c
done
