{"advertisements":[
{"appname":"Photo Frames","appurl":"com.example.photo.frames","appicon":"http://assets.example/newnameart/icons/app1.png"},
{"appname":"Love Stickers","appurl":"com.example.love.stickers","appicon":"http://assets.example/newnameart/icons/app2.png"},
{"appname":"Name Art","appurl":"com.example.name.art","appicon":"http://assets.example/newnameart/icons/app3.png"},
{"appname":"Saree Suit","appurl":"com.example.saree.suit","appicon":"http://assets.example/newnameart/icons/app4.png"},
{"appname":"Blur Background","appurl":"com.example.blur.background","appicon":"http://assets.example/newnameart/icons/app5.png"},
{"appname":"Hindi Text","appurl":"com.example.hindi.text","appicon":"http://assets.example/newnameart/icons/app6.png"}
]}
