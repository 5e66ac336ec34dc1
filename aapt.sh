#!/usr/bin/env bash
# Run by Maven in generate-sources (cwd = project dir); $1 = local Maven repo. Needs: apt-get install aapt android-framework-res
# AARs listed in target/aars.txt: classes -> target/classes; res (patched for aapt v1) + app res -> target/app.ap_ with
# R classes for the app and every AAR package (compiled into target/classes); writes Robolectric's test_config.properties.
set -euo pipefail; export LC_ALL=C
T=target FW=/usr/share/android-framework-res/framework-res.apk APP_ID=contractor.app
ALL=$1/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar
[ -f $FW ] || { echo "$FW missing: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf $T/aar $T/r $T/fwx && mkdir -p $T/fwx/res/values $T/aar $T/r $T/classes $T/test-classes/com/android/tools
# framework-res is Android 10: add the newer android attrs/colors (lStar, system_*) with their real ids from android-all
aapt dump resources $FW 2>/dev/null | sed -n 's/.*spec resource 0x[0-9a-f]* android:\([a-z]*\/[A-Za-z0-9_]*\):.*/\1/p' | sort -u > $T/fwx/have
for t in attr color; do javap -constants -cp "$ALL" "android.R\$$t" | sed -n "s#.*int \([A-Za-z0-9_]*\) = \([0-9]*\);#$t/\1 \2#p"; done |
  sort | join -v1 - $T/fwx/have | awk 'BEGIN{print "<resources>"} END{print "</resources>"} {split($1,a,"/");
  printf "<%s name=\"%s\"%s<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n",a[1],a[2],a[1]=="color"?">#000</color>":"/>",a[1],a[2],$2}' > $T/fwx/res/values/v.xml
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $T/fwx/AndroidManifest.xml
aapt package -f -x -M $T/fwx/AndroidManifest.xml -S $T/fwx/res -F $T/fwx.apk
RES=(-S src/main/res) PKGS=contractor.tukabar
for aar in $(tr ':' ' ' < $T/aars.txt); do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || [ $? = 11 ]  # 11: some entry absent
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  # aapt v1 lacks: <macro> (inlined), <id name=> shorthand, format= on android: attrs, forward @id refs, % dimens
  m=$(grep -rho '<macro name="[^"]*">[^<]*</macro>' "$d/res" | sed -E 's#<macro name="([^"]*)">([^<]*)</macro>#s|@macro/\1\\b|\2|g;#' || true)
  find "$d/res" -name '*.xml' -exec sed -i -E "$m"'s#<macro [^>]*>[^<]*</macro>##g; s/<id name=/<item type="id" name=/g;
    s/<attr format="[a-z|]+" name="android:/<attr name="android:/g; s/"@id\//"@+id\//g;
    s#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  RES+=(-S "$d/res"); PKGS+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -I $FW -I $T/fwx.apk -F $T/app.ap_ \
  -J $T/r --extra-packages $PKGS --rename-manifest-package $APP_ID 2>&1 | { grep -v -e 'ResourceType W' -e '#01010647' || true; }
javac -encoding UTF-8 -nowarn -d $T/classes $(find $T/r -name R.java)
echo "android_resource_apk=$PWD/$T/app.ap_" > $T/test-classes/com/android/tools/test_config.properties  # all Robolectric 4.18.1 needs
# javac inlines R's ids into the classes that read them: drop the app's Java classes so javac compiles them against this R
(cd src/main/java && find . -name '*.java') | while read -r f; do rm -f "$T/classes/${f%.java}.class" "$T/classes/${f%.java}"\$*.class; done
