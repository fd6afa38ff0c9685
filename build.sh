set -e
cd "$(dirname "$0")"
command -v aapt >/dev/null || { apt-get update && apt-get install -y aapt ivy; }
B=build C=src/main A=$B/package/capacitor/src/main
mkdir -p $B/gen $B/classes/com/android/tools
(cd $B && npm pack -s @capacitor/android@6.2.2 | xargs tar xzf)
java -jar /usr/share/java/ivy.jar -ivy ivy.xml -retrieve "$B/lib/[artifact]-[revision].[ext]" -warn
for a in $B/lib/*.aar; do unzip -qo $a -d ${a%.aar}; done
# aapt 1 wants <item type="id">
sed -i 's/<id name=/<item type="id" name=/' $B/lib/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M $C/AndroidManifest.xml -S $C/res -S $A/res $(printf ' -S %s' $B/lib/*/res) \
    -A $C/assets -A $A/assets -I $B/lib/android-all-*.jar -J $B/gen -F $B/app.apk --custom-package com.getcapacitor.android \
    --extra-packages $(grep -ho 'package="[^"]*' $B/lib/*/AndroidManifest.xml | cut -c10- | paste -sd:)
CP=$B/classes$(printf ':%s' $B/lib/*/classes.jar $B/lib/*.jar)
javac -d $B/classes -cp $CP $(find src $A $B/gen -name '*.java')
printf "android_merged_manifest=$C/AndroidManifest.xml\nandroid_resource_apk=$B/app.apk\n" >$B/classes/com/android/tools/test_config.properties
java -cp $CP org.junit.runner.JUnitCore com.landera.bobby.MainActivityTest
