set -e
t=target; mkdir -p $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=""; pk=""
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; (cd $d && unzip -qo ../$(basename $a) 'classes.jar' 'res/*' AndroidManifest.xml 2>/dev/null || true)
  [ -f $d/classes.jar ] && (cd $t/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*')
  [ -d $d/res ] && sed -i "s/<id name=/<item type=\"id\" name=/g" $d/res/values/*.xml 2>/dev/null || true
  if [ -d $d/res ]; then res="$res -S $d/res"; pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
for a in $t/test-aar/*.aar; do (cd $t/test-classes && unzip -qo -j ../../$a classes.jar -d ../tc && unzip -qo ../tc/classes.jar -x "META-INF/*"; rm -rf ../tc); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $res -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages daily.remind.luckad$pk
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=daily.remind.drinkwater
P
