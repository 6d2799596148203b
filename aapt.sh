#!/bin/bash
# Merge app + AAR resources with Debian's aapt: writes target/resources.ap_ (read by Robolectric)
# and compiles the R classes, plus every AAR's classes.jar, into target/classes.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-x r && mkdir -p aar-x r classes
S=() P=()
for a in aar/*.aar; do
  d=$PWD/aar-x/$(basename "$a" .aar) && mkdir "$d" && (cd "$d" && jar xf "../../$a")
  # aapt v1 fixes: <id name=..> shorthand, format= on android: attrs, forward @id/ refs in layouts
  [ -f "$d/res/values/values.xml" ] && sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$d/res/values/values.xml"
  [ -d "$d/res" ] && find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  [ -f "$d/classes.jar" ] && (cd classes && jar xf "$d/classes.jar")
  [ -d "$d/res" ] && S+=(-S "$d/res") && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${P[*]}")" -J r -F resources.ap_
javac -nowarn -d classes $(find r -name '*.java')
