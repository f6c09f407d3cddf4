#!/usr/bin/env bash
# Makes R and target/resources.ap_ with Debian's aapt from src/main/res and each AAR's res;
# unzips each AAR's classes.jar into target/classes (Maven puts no AAR on a class path).
set -e
base=$(cd "$(dirname "$0")" && pwd)
cd "$1"
mkdir -p classes generated-sources/r
res=""; pkgs=""
for a in aar/*.aar; do
  n=$(basename "$a" .aar)
  rm -rf "aar-x/$n"; mkdir -p "aar-x/$n"
  (cd "aar-x/$n" && unzip -qo "../../$a")
  if [ -f "aar-x/$n/classes.jar" ]; then (cd classes && unzip -qo "../aar-x/$n/classes.jar" -x 'META-INF/*'); fi
  if [ -d "aar-x/$n/res" ] && [ -n "$(ls "aar-x/$n/res")" ]; then
    res="$res -S aar-x/$n/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar-x/$n/AndroidManifest.xml" | head -1)"
  fi
done
pkgs=${pkgs#:}
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  ${pkgs:+--extra-packages $pkgs} -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_
