#!/usr/bin/env bash
# Build helper the pom runs at generate-sources (argument: the target folder). It does what the
# Android Gradle plugin would: puts the AARs' classes on the class path, packs the app's resources
# and assets with Debian's aapt (R classes generated for the libraries only; the app keeps its own
# R.java), and builds the JNI bridge and the libnode stand-in with g++.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1
aars=$out/aars
gen=$out/generated-sources/aapt
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$gen" "$out/native" "$aars"

# Each AAR unpacked once: its classes (and Kotlin module files) into target/classes, its res
# made readable for aapt (v1), which does not read <id name="x"/>.
for f in "$out"/aar-files/*.aar; do
  d=$aars/$(basename "$f" .aar)
  [ -d "$d" ] && continue
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out/classes"; fi
  done
  if [ -d "$d/res" ]; then
    { grep -rlE '<id name=' "$d/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g'
  fi
done
# res folders and the packages of the libraries' R classes
res=()
pkgs=()
for d in "$aars"/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ "$pkg" = androidx.appcompat ] || pkgs+=("$pkg")
  fi
done

rm -f "$out/classes/module-info.class"

# Debian's framework-res.apk (API 29) lacks android:lStar (API 31), which androidx.core uses.
lstar=$out/lstar
if [ ! -f "$lstar/lstar.apk" ]; then
  mkdir -p "$lstar/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$lstar/AndroidManifest.xml"
  echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$lstar/res/values/values.xml"
  aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -F "$lstar/lstar.apk"
fi

# The bundled web app is the nodejs-project assets folder.
rm -rf "$out/assets"
mkdir -p "$out/assets"
cp -r stubs/nodejs-project "$out/assets/nodejs-project"

extra=$(IFS=:; echo "${pkgs[*]}")
if ! aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
    -I "$framework" -I "$lstar/lstar.apk" -J "$gen" --custom-package androidx.appcompat \
    --extra-packages "$extra" -A "$out/assets" -F "$out/resources.ap_" > "$out/aapt.log" 2>&1; then
  grep -v 'ResourceType' "$out/aapt.log" >&2
  exit 1
fi

# The app's JNI bridge, linked against the libnode stand-in (found beside it at run time).
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
g++ -shared -fPIC -O2 -o "$out/native/libnode.so" stubs/libnode/node.cpp
g++ -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -Istubs/libnode \
  -o "$out/native/libnative-lib.so" src/main/cpp/native-lib.cpp -L"$out/native" -lnode -Wl,-rpath,'$ORIGIN'
