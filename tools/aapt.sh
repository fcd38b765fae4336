#!/usr/bin/env bash
# Run by the pom (generate-sources), after the dependency plugin has copied the AARs into
# target/aar (and target/aar-test). It unpacks them, puts each AAR's classes on the class path and compiles the
# app's and the AARs' resources with Debian's aapt into target/app.ap_, the table Robolectric
# loads, and the library R classes into target/generated-sources/r. The app's own R is the
# committed src/main/java/org/pelvato/digitres/elkfilemanager/R.java (res/values/public.xml pins
# its ids), so aapt's R for the app package is deleted.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/generated-sources/r
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=()
pkgs=()
for f in $t/aar/*.aar $t/aar-test/*.aar; do
  case $f in $t/aar-test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  a=${f%.aar}/
  rm -rf "$a" && unzip -qo "$f" -d "$a"
  for j in "$a"classes.jar "$a"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $out
  done
  if [ -d "$a"res ] && [ $out = $t/classes ]; then
    # aapt 1 knows neither <id name="x"/> nor the android:lStar attribute.
    find "$a"res -path '*values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e '/<attr name="android:lStar"/d' {} +
    res+=(-S "$a"res)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a"AndroidManifest.xml | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/app.ap_
rm $t/generated-sources/r/org/pelvato/digitres/elkfilemanager/R.java
