#!/usr/bin/env bash
# Build glue that Maven lacks for Android: unpacks each AAR under target/ and puts its classes on the
# class path (target/classes, or target/test-classes for a test-scope AAR), makes R and the resource
# package with Debian's aapt, writes Robolectric's test_config.properties and compiles the native
# game's stand-in (stubs/game.c). Called by Maven with the JDK's home as its argument.
set -euo pipefail
jdk=$1
cd "$(dirname "$0")"
t=target
rm -rf $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/native
res=(-S src/main/res)
pkgs=()
for aar in $t/aars/*.aar $t/aars-test/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  out=$t/classes
  case $aar in $t/aars-test/*) out=$t/test-classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    # unzip exits 1 on an empty jar
    [ ! -f "$jar" ] || unzip -qo "$jar" -d "$out" || [ $? = 1 ]
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Debian's aapt rejects <id name="…"/>; the same resource written as an item passes.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F $t/resources.ap_ -J $t/generated-sources/r --extra-packages "$extra"
"$jdk/bin/javac" -nowarn -d $t/classes $(find $t/generated-sources/r -name R.java)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
PROPS
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" stubs/game.c -o $t/native/libgame.so
