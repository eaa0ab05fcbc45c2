#!/usr/bin/env bash
# Run by Maven in generate-sources: puts each AAR's classes on the class path, links the app's and the
# AARs' resources with Debian's aapt into target/resources.ap_ (for Robolectric), writes the libraries'
# R classes, and fails when the hand-written R.java disagrees with the ids that aapt gave.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; gen=$t/generated-sources/r; framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$gen" && mkdir -p "$t/aar" "$gen" "$t/classes" "$t/test-classes"

unpack() {  # $1 AAR, $2 class folder
  local dir=$t/aar/$(basename "$1" .aar)
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}

res=(); packages=()
for aar in $(tr ':' ' ' < $t/aar-main.txt); do
  unpack "$aar" $t/classes
  dir=$t/aar/$(basename "$aar" .aar)
  [ -d "$dir/res" ] || continue
  # aapt v1 reads neither <id/> in values nor a format on a redefined android: attribute.
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr[^>]*name="android:[^"]*")\s+format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
  res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in $(tr ':' ' ' < $t/aar-test.txt); do
  grep -q "$aar" $t/aar-main.txt || unpack "$aar" $t/test-classes
done

aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $framework --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$gen" --output-text-symbols $t \
  -F $t/resources.ap_

# The hand-written R classes stay; each of their values that aapt also gave must be the same.
for r in $(cd src/main/java && find . -name R.java); do rm -f "$gen/$r"; done
while read -r int type name value; do [ "$int" = int ] && echo "$type.$name $((value))"; done < $t/R.txt > $t/R-ids.txt
awk 'FNR == NR { id[$1] = $2; next }
  /static final class/ { type = $5 }
  / int [A-Za-z_0-9]+ = / { key = type "." $4; v = $6; sub(/;/, "", v)
    if (key in id && id[key] != v) { print "R.java: " key " is " v ", aapt gave " id[key]; bad = 1 } }
  END { exit bad }' $t/R-ids.txt src/main/java/com/example/workoutplus_tv/R.java
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.example.workoutplus_tv
EOF
